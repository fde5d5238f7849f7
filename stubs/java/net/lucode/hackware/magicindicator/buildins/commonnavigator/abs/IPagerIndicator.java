/*
 * Stand-in for MagicIndicator (not served by any registry we reach): the mark under the selected
 * tab (a View).
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {
    void onPageSelected(int position, int totalCount);
}
