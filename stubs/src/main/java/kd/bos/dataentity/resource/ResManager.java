// Stand-in of the host platform's resource manager: there are no translations, the text is returned.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project) {
        // Key and project are ignored here, while the platform looks the text up by them for the
        // current language.
        return text;
    }
}
