/*
 * Stand-in for the tmsdk security SDK (not served by any registry): where the stand-in keeps its
 * virus signature list. The list installed by UpdateManager (in the app's files) wins over the
 * one shipped with the stand-ins (classpath /data/virus_signatures.txt, from stubs/data).
 */
package tmsdk.common.module.update;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class VirusBase {
    static final String BUNDLED = "/data/virus_signatures.txt";

    private VirusBase() {
    }

    static File installedFile(Context context) {
        return new File(context.getFilesDir(), "tmsdk/virus_signatures.txt");
    }

    /** The signature list in force, or null when none can be read. */
    public static String read(Context context) {
        try {
            File installed = installedFile(context);
            return readAll(installed.isFile() ? new FileInputStream(installed)
                    : VirusBase.class.getResourceAsStream(BUNDLED));
        } catch (IOException e) {
            return null;
        }
    }

    /** The "version=" line of a list, or null. */
    public static String version(String list) {
        if (list != null) {
            for (String line : list.split("\n")) {
                if (line.startsWith("version=")) {
                    return line.substring(8).trim();
                }
            }
        }
        return null;
    }

    static String readAll(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("no signature list");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
