// Stand-in for libp7zip's P7ZipApi (com.hzy.libp7zip, a native 7-Zip not served by Maven
// Central): runs the one command the app builds, "7z x '<archive>' '-o<dir>'", by extracting the
// zip archive with zip4j. Returns 7-Zip's exit codes: 0 done, 2 fatal error, 7 command-line error.
package com.hzy.libp7zip;

import net.lingala.zip4j.ZipFile;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class P7ZipApi {
    private static final Pattern EXTRACT = Pattern.compile("^7z x '([^']*)' '-o([^']*)'\\s*$");

    public static int executeCommand(String command) {
        Matcher matcher = EXTRACT.matcher(command);
        if (!matcher.matches()) {
            return 7;
        }
        try (ZipFile zip = new ZipFile(matcher.group(1))) {
            zip.extractAll(matcher.group(2));
            return 0;
        } catch (Exception e) {
            return 2;
        }
    }
}
