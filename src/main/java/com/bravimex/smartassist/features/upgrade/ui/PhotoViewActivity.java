/*
 * Shows a swipeable, zoomable gallery of the photo paths passed in the launching intent, opening
 * at the given position and showing "n/total" above the pager. Each path gets one ImageViewTouch,
 * tagged with that path. The adapter fills a view from BitmapCache, or from a BitmapLoadTask that
 * reports back through onBitmapLoaded. A single touch listener on the pager feeds each event to a
 * gesture detector for panning and double tap, and to a scale detector for pinch zoom. It then
 * passes the event on to the pager for paging only when the current image does not overflow both
 * horizontal edges. The isScaling and isPagerScrolling flags, set by the listeners and pager
 * callbacks, decide which of these paths get each event.
 */
package com.bravimex.smartassist.features.upgrade.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.upgrade.base.UpgradeBaseActivity;
import com.bravimex.smartassist.features.upgrade.core.data.cache.BitmapCache;
import com.bravimex.smartassist.features.upgrade.core.download.BitmapLoadTask;
import com.bravimex.smartassist.features.upgrade.core.image.ImageLoadCallback;
import com.bravimex.smartassist.features.upgrade.util.StringUtils;
import com.bravimex.smartassist.features.upgrade.widget.stretch.ImageViewTouch;
import com.bravimex.smartassist.features.upgrade.widget.stretch.ScaleDetector;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.support.v4.view.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoViewActivity extends UpgradeBaseActivity implements View.OnClickListener,ImageLoadCallback,
		ViewPager.OnPageChangeListener {
	private TextView pageIndicator;
	private ViewPager viewPager;
	private List<String> photoPaths;
	private int currentPosition;
	private PhotoPagerAdapter pagerAdapter;
	private ScaleDetector scaleDetector;
	private GestureDetector touchDetector;
	/**
	 * True from pinch start until 300 ms after it ends; while set, the gesture detector and the
	 * image-bounds check are skipped.
	 */
	private boolean isScaling = false;
	private boolean dragLocked;
	/**
	 * True while the pager is being dragged or, through onPageScrolled, while it is still moving;
	 * while set, neither detector gets events.
	 */
	private boolean isPagerScrolling = false;
	/**
	 * Last state reported to onPageScrollStateChanged, read by onPageScrolled.
	 */
	private int pagerScrollState = ViewPager.SCROLL_STATE_IDLE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupActionBar();
		setContentView(R.layout.update_photo_view);
		initViews();
		setupPhotoPager();
		AppHelper.applyWindowStyle(this, true);
	}

	@Override
	public void handleIntent(Intent intent) {
	}

	@Override
	public void refreshData() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onBitmapLoaded(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		// The reset call also resets the touch view's zoom and matrix for the new bitmap, so a
		// page reused for a new image does not keep the old zoom.
		if( imageView instanceof ImageViewTouch){
			((ImageViewTouch)imageView).setImageBitmapReset(bitmap,true);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// During settling, onPageScrollStateChanged clears the flag, but each later onPageScrolled
		// sets it again because the state is not yet idle.
		isPagerScrolling = pagerScrollState != ViewPager.SCROLL_STATE_IDLE;
	}

	@Override
	public void onPageSelected(int arg0) {
		// Pager positions can run far past the list size, so they are folded back; with 3 photos,
		// position 5 shows "3/3".
		updatePageIndicator(arg0%photoPaths.size(), photoPaths.size());
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		pagerScrollState = arg0;
		if( arg0 == ViewPager.SCROLL_STATE_DRAGGING ){
			isPagerScrolling = true ;
		}else if( arg0 == ViewPager.SCROLL_STATE_SETTLING ){
			isPagerScrolling = false;
		}else{
			isPagerScrolling = false;
		}
	}
	
	private void setupActionBar(){
		ActionBar mActionBar = getActionBar();
		mActionBar.setTitle(R.string.photo);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setElevation(getResources().getDimension(R.dimen.update_title_shdow_height));
	}
	
	private void setupGestures(View contentView){
		// The scale detector is created only on ECLAIR_MR1 or later; the same check guards its use
		// below.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1 ){
			scaleDetector = new ScaleDetector(this, new ScaleListener());
		}
		touchDetector = new GestureDetector(this,new GestureListener());
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consumes every event, so the pager only sees the events forwarded to it by hand
				// below.
				if(!isScaling && !isPagerScrolling )touchDetector.onTouchEvent(event);
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1 && !isPagerScrolling){
					try{
						scaleDetector.onTouchEvent(event);
					}catch(IllegalArgumentException e){
						e.printStackTrace();
					}
				}
				
				ImageViewTouch imageView = getCurrentImageView();
				if( null != imageView ){
					// Without bitmapDisplayed.getBitmap() there are no image bounds to measure, so
					// every event goes to the pager.
					if(  imageView.bitmapDisplayed == null || imageView.bitmapDisplayed.getBitmap() == null){
						try{
							viewPager.onTouchEvent(event);
						}catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						}catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}else if( !isScaling ){
						// Maps the bitmap's bounds through the view matrix to get its on-screen
						// rectangle. For example, a 1000 px wide bitmap at scale 2, centred in a
						// 720 px view, spans -640 to 1360, so it overflows both sides. The 0.1 px
						// margin absorbs rounding.
						Matrix matrix = imageView.getImageViewMatrix();
						RectF rect = new RectF(0,0,imageView.bitmapDisplayed.getBitmap().getWidth(),imageView.bitmapDisplayed.getBitmap().getHeight());
						matrix.mapRect(rect);
						// the pager only pages when the image does not overflow on both sides
						if( rect.right > imageView.getWidth()+0.1 && rect.left < -0.1 ){}
						else
						{ 
							try{
								viewPager.onTouchEvent(event);
							}catch (ArrayIndexOutOfBoundsException e) {
								e.printStackTrace();
							}catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
						}
					}
				}
				return true;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isRethrun = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			 this.finish();
			break;
 
		default:
			isRethrun = super.onOptionsItemSelected(item);
			break;
		} 
		return isRethrun;
	}

	private void initViews() {
		if( null != getIntent() && null != getIntent().getExtras()){
			// Without extras, photoPaths stays null and currentPosition stays 0, so no adapter is
			// created.
			currentPosition = getIntent().getExtras().getInt("position");
			photoPaths = getIntent().getExtras().getStringArrayList("photo");
		}
		viewPager = (ViewPager)findViewById(R.id.photo_viewpager);
		pageIndicator = (TextView)findViewById(R.id.page);
		
		viewPager.setOnPageChangeListener(this);
		setupGestures(viewPager);
	}

	private void setupPhotoPager() {
		setThemeColors(getResources().getColor(R.color.main_green_color), getResources().getColor(R.color.main_bg_color));
		if( null != photoPaths && photoPaths.size() > 0 ){
			List<ImageViewTouch> images = new ArrayList<ImageViewTouch>();
			for(String photoPath:photoPaths){
				ImageViewTouch view = new ImageViewTouch(this);
				view.setTag(photoPath);
				images.add(view);
			}
			// The indicator starts at the first photo before the pager jumps to the requested
			// position.
			updatePageIndicator(0, images.size());
			PhotoPagerAdapter mAdapter = new PhotoPagerAdapter();
			mAdapter.setItems(images);
			viewPager.setAdapter(mAdapter);
			pagerAdapter = mAdapter;
			viewPager.setCurrentItem(currentPosition);
		}
	}
	
	private void updatePageIndicator(int position,int size){
		// Joined with File.separator, which is "/" on Android; position 0 of 4 reads "1/4".
		pageIndicator.setText( (position+1) +  File.separator + size);
	}
	
	private class PhotoPagerAdapter extends PagerAdapter{
		private List<ImageViewTouch> items;

		public void setItems(List<ImageViewTouch> items) {
			this.items = items;
		}
		
		
		// more than two pages scroll endlessly
		@Override
		public int getCount() {
			return items.size() > 2 ? Integer.MAX_VALUE : items.size();
		}
		
		/**
		 * Maps any pager position onto the list by modulo; position 7 with 3 items returns item 1.
		 */
		public ImageViewTouch getItem(int position){
			return items.get( position%items.size() );
		}
		
	 

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			if( arg0 instanceof ViewPager){
				if( ((ViewPager)arg0).getChildAt( arg1%items.size() ) != null ){
					((ViewPager) arg0).removeView(items.get(arg1%items.size()));
				}
				loadImage(items.get(arg1%items.size()));
				((ViewPager) arg0).addView(items.get(arg1%items.size()),0);
			}
			return items.get(arg1%items.size());
		}
		private void loadImage(ImageView view){
			// The tag holds the photo path. With an empty tag nothing is loaded. On a cache miss,
			// the image arrives later through onBitmapLoaded on this activity.
			String url = (String)view.getTag();
			if(!StringUtils.isEmpty(url)){
				Bitmap b = BitmapCache.getInstance(PhotoViewActivity.this).getBitmap(url);
				if(b != null){
					view.setImageBitmap(b);
				}else{
					BitmapLoadTask task = new BitmapLoadTask(PhotoViewActivity.this, url, PhotoViewActivity.this);
					task.execute(view);
				}
			}
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			// With three or fewer photos, views stay attached when paged away; instantiateItem
			// handles re-adding them.
			if( arg0 instanceof ViewPager && items.size() > 3){
				((ViewPager) arg0).removeView(items.get(arg1%items.size()));
			}
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0 == arg1);
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}
		
	}
	
	private class ScaleListener extends ScaleDetector.ScaleDetectorListener{
		float scale ;
		float focusX,focusY;
		@Override
		public boolean onScale(ScaleDetector detector, float viewX, float viewY) {
			ImageViewTouch imageView = getCurrentImageView();
			if( null != imageView ){
				// The target scale is the current scale times the detector's step factor. It is
				// applied unclamped while the pinch runs, so the user can overshoot the limits.
				scale = imageView.getScale() * detector.getScaleFactor();
				focusX = viewX;
				focusY = viewY;
				if(detector.isInProgress()){
					imageView.zoomToUnclamped(scale, viewX, viewY);
				}
			}
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleDetector detector) {
			// Turning this on stops panning and the image-bounds check from acting on the same
			// events.
			isScaling = true;
			return true;
		}

		@Override
		public void onScaleEnd(ScaleDetector detector) {
			ImageViewTouch imageView = getCurrentImageView();
			if( null != imageView ){
				// A scale outside the range minZoom to maxZoom is pulled back to the nearer bound at
				// the last focus point. A scale inside the range is applied as it is.
				if(scale > imageView.maxZoom ){
					imageView.zoomByRatio(scale/imageView.maxZoom, 1f, focusX, focusY);
					scale = imageView.maxZoom;
					imageView.zoomTo(scale, focusX, focusY);
				}else if(scale <imageView.minZoom){
					imageView.zoomByRatio(scale, imageView.minZoom, focusX, focusY);
					scale = imageView.minZoom;
					imageView.zoomTo(scale, focusX, focusY);
				}else{
					imageView.zoomToUnclamped(scale, focusX, focusY);
				}
				imageView.center(true, true);
				// Keeps panning and forwarding to the pager off for 300 ms after the pinch ends.
				imageView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						isScaling = false;
						
					}
				}, 300);
			}
		}
	}
	
	private class GestureListener extends GestureDetector.SimpleOnGestureListener{

		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			if( !isScaling ){
				// When dragLocked is set, panning and double tap are both ignored.
				if( dragLocked )return false;
				ImageViewTouch host = getCurrentImageView();
				if( null != host ){
					// GestureDetector reports distance as previous minus current, so it is
					// negated. A finger moving 10 px right gives distanceX -10 and pans the image
					// by +10.
					host.panBy(-distanceX, -distanceY);
					host.center(true, true);
					host.center(true, true);
				}
			}
			return  true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if( dragLocked ) return false;
			ImageViewTouch imageView = getCurrentImageView();
			if( null != imageView ){
				// Double tap toggles between two scales. For example, with minZoom 1 and maxZoom 4
				// the midpoint is 2.5, so a scale of 3 goes to minZoom and a scale of 2 zooms to
				// maxZoom at the tap point.
				if( imageView.fitScale < 1f ){ 
					// When the fitted scale is below 1, the toggle uses fixed scales instead.
					// Above 2 it returns to 1 centred; otherwise it zooms to 3 at the tap, so a
					// scale of 1.5 goes to 3.
					if(imageView.getScale() > 2){
						imageView.zoomToCenter(1f);
					}else{
						imageView.zoomToPoint(3f, e.getX(), e.getY());
					}
					
				}else{
					if(imageView.getScale() > (imageView.minZoom+imageView.maxZoom)/2 ){
						imageView.zoomToCenter(imageView.minZoom);
					}else{
						imageView.zoomToPoint(imageView.maxZoom, e.getX(), e.getY());	
					}
				}
			}
			return true;
		}
		
	}
	
	private ImageViewTouch getCurrentImageView(){
		// the adapter only exists once there are photos to show
		if( null == pagerAdapter ){
			return null;
		}
		// getItem folds the pager's large position back into the list.
		return pagerAdapter.getItem(viewPager.getCurrentItem());
	}

}
