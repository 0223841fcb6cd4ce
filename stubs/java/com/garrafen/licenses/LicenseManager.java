/* Stand-in for the licence library: it only tells where the licence files live. */
package com.garrafen.licenses;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Where the licence files are kept.
 */
public class LicenseManager {

    private LicenseManager() {
    }

    /**
     * @return the licence folders: system property {@code licenses.path} (folders separated by
     * {@link File#pathSeparator}), default {@code <user.home>/.toolbox/licenses}.
     */
    public static File[] getLicensePath() {
        String path = System.getProperty("licenses.path",
                System.getProperty("user.home") + File.separator + ".toolbox" + File.separator + "licenses");
        return Arrays.stream(path.split(Pattern.quote(File.pathSeparator))).map(File::new).toArray(File[]::new);
    }
}
