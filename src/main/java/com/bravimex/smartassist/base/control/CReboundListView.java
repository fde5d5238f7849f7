/*
 * Lets the list be dragged past its top or bottom edge, showing a gap there. dispatchTouchEvent
 * feeds each touch to a GestureDetector whose onScroll moves the content by half the drag, and a
 * true result keeps pulling set for the next event. After every event, the view scrolls back to
 * zero behind a 300 ms translate animation, and then normal list handling runs.
 */
package com.bravimex.smartassist.base.control;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.base.view.CListView;

/**
 * 
 * A subclass of CListView which can display 
 * the upper or lower gap.
 *
 */
public class CReboundListView extends CListView {

    public CReboundListView(Context context) {
        super(context);
    }
    
    public CReboundListView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
    }

    public CReboundListView(Context context, AttributeSet attributeset, int i) {
        super(context, attributeset, i);
    }
    
    private int deltaY;
    private int startY;
    private boolean pulling = false;

    /**
     * Only onScroll can return true here, so only a drag handled at an end of the list sets
     * pulling.
     */
    GestureDetector gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent arg0) {
                    return false;
                }
    
                @Override
                public void onShowPress(MotionEvent arg0) {
                }
    
                @Override
                public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
                        float arg2, float arg3) {
                    int pos=getFirstVisiblePosition();
                    int big=getLastVisiblePosition();
                    int count=getCount();
                    // A pull that has reached the middle of the list, where neither end is
                    // visible, snaps back to zero offset.
                    if(pulling&&pos!=0&&big!= count-1){
                        scrollTo(0, 0);
                    }else{
                        View firstView = getChildAt(0);
                        // This is the index of the last visible child, since child indices start
                        // at the first visible position.
                        View lastView=getChildAt(big-pos);
                        if(!pulling){
                            // The start point is taken only on the first event of a pull, so
                            // deltaY measures the whole drag.
                            startY=(int)arg1.getRawY();  
                        }
                        // pulling down from the top of the list
                        if(firstView!=null&&(pulling||(pos==0&&firstView.getTop()==0&&arg3<0))){
                                // arg3 below zero means the finger moves down. For example, startY
                                // 500 and raw Y 600 give deltaY -100 and a scroll of -50, which
                                // opens a gap above the first row.
                                deltaY = startY-(int)arg1.getRawY();  
                                scrollTo(0, deltaY/2); // 别让他移动太快，除2，显示一半慢慢的移动  
                                return true;  
                          }else{  
                              if(lastView!=null&&(pulling||(big==count-1&&arg3>0))){
                                  LogUtil.logError("bottom", "bottom");
                                  deltaY = (int) (startY-arg1.getRawY());  
                                  // scrollBy adds to the current offset rather than replacing it,
                                  // so the bottom gap grows by half of deltaY on each event.
                                  scrollBy(0, deltaY/2);   
                                  return true;  
                              }else{
                                  return false; 
                              } 
                          } 
                    }
                    return false;
                }
    
                @Override
                public void onLongPress(MotionEvent arg0) {
                }
    
                @Override
                public boolean onFling(MotionEvent arg0, MotionEvent arg1,
                        float arg2, float arg3) {
                    return false;
                }
    
                @Override
                public boolean onDown(MotionEvent arg0) {
                    return false;
                }  
         });  
      
  
      
        @Override  
        public boolean dispatchTouchEvent(MotionEvent event) {      
              int action = event.getAction();  
              if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)  
                      && pulling) {  
                  pulling = false;
              }  
        
              // pulling follows the detector result, so it ends on any event that onScroll does
              // not handle, including the up event.
              if (!gestureDetector.onTouchEvent(event)) {  
                  pulling = false;  
              } else {  
                  pulling = true;  
              }  
              Rect r = new Rect();  
              getLocalVisibleRect(r);  
              TranslateAnimation am = new TranslateAnimation(0, 0, -r.top, 0);  
              am.setDuration(300); // 动画时间  
              this.startAnimation(am);  
              scrollTo(0, 0);  
              return super.dispatchTouchEvent(event);  
        }  
      
     

}
