/*
 * Stand-in for the tmsdk security SDK (not served by any registry): holds the language the SDK
 * writes its texts in (1 = Chinese, 2 = any other). The cleaning stand-in reads it.
 */
package tmsdk.common.module.lang;

public class MultiLangManager {
    private int currentLang = 2;

    public MultiLangManager() {
    }

    public void onCurrentLangNotify(int lang) {
        currentLang = lang;
    }

    public int getCurrentLang() {
        return currentLang;
    }
}
