/*
 * Looks up MIME types by file extension and flags which extensions are video, using two public,
 * mutable static collections filled once when the class loads.
 */
package app.share;

import java.util.HashMap;
import java.util.HashSet;

public final class MimeTypes {
    public static HashMap<String, String> mimeTypes = new HashMap<>();
    public static HashSet<String> videoExtensions = new HashSet<>();

    static {
        mimeTypes.put("mp4", "video/mp4");
        mimeTypes.put("mov", "video/mov");
        mimeTypes.put("jpg", "image/*");
        mimeTypes.put("png", "image/*");
        mimeTypes.put("jpeg", "image/*");
        mimeTypes.put("gif", "image/*");

        videoExtensions.add("mp4");
        videoExtensions.add("mov");
    }
}
