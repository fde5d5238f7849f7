/*
 * Reads freeze timing from two configuration sources. getPeriodFromXml loads assist_config.xml
 * from the root of external storage in Java properties XML format and returns its "period" value.
 * FreezeAlarm treats that value as days, and 0 stands for a missing file or a failed read. The
 * notify-period unit and size come instead from etc/assist_config.xml through ConfigReader, and
 * FreezeUtil turns them into the push delay.
 */
package com.bravimex.smartassist.features.freezeapp.util;

import android.content.Context;
import android.os.Environment;

import com.bravimex.config.ConfigReader;
import com.bravimex.smartassist.base.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

public class XmlConfig {

    private static String getXmlConfigPath() {
        LogUtil.logWarn("XmlConfig", "getXmlConfigPath: ");
        final String configFileName = "assist_config.xml";
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + configFileName;
        File cfgFile = new File(path);
        LogUtil.logWarn("XmlConfig", "getXmlConfigPath: cfgFile.exists():" + cfgFile.exists());
        // A null result tells getPeriodFromXml to skip reading. A directory with that name also
        // counts as absent.
        return (cfgFile.exists() && cfgFile.isFile()) ? path : null;
    }

    public static int getPeriodFromXml() {
        LogUtil.logWarn("XmlConfig", "getPeriodIntFromXml");
        if (getXmlConfigPath() != null) {
            Properties pro = new Properties();
            int period;
            FileInputStream in = null;

            try {
                in = new FileInputStream(getXmlConfigPath());
                pro.loadFromXML(in);
                // A missing "period" key gets the default text "0", so the result is 0.
                String textInfo = pro.getProperty("period", String.valueOf(0));
                // Text that is not numeric throws NumberFormatException, which is caught below and
                // gives 0.
                period = Integer.valueOf(textInfo);
                LogUtil.logError("XmlConfig", "getPeriodFromXml--period: " + textInfo);
            } catch (FileNotFoundException e) {
                LogUtil.logError("XmlConfig", "getPeriodFromXml--FileNotFoundException");
                period = 0;
                e.printStackTrace();
            } catch (InvalidPropertiesFormatException e) {
                LogUtil.logError("XmlConfig", "getPeriodFromXml--InvalidPropertiesFormatException");
                period = 0;
                e.printStackTrace();
            } catch (IOException e) {
                LogUtil.logError("XmlConfig", "getPeriodFromXml--IOException");
                period = 0;
                e.printStackTrace();
            } catch (NumberFormatException e) {
                LogUtil.logError("XmlConfig", "getPeriodFromXml--NumberFormatException");
                period = 0;
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return period;
        }

        return 0;
    }

    public static int getNotifyPeriodUnit(Context context) {
        // A new reader is built on every call. The fallback unit 4 passed to getInt maps to month
        // in loadPeriodMillis.
        ConfigReader cfg = new ConfigReader(context, "etc/assist_config.xml", false);
        return cfg.getInt("freeze_notify_period_unit", 4);
    }

    public static int getNotifyPeriodSize(Context context) {
        // The fallback count passed to getInt is 1. getPeriodText calls this up to twice per text.
        ConfigReader cfg = new ConfigReader(context, "etc/assist_config.xml", false);
        return cfg.getInt("freeze_notify_period_size", 1);
    }

}
