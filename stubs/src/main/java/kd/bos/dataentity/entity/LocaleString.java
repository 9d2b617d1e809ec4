// Stand-in of the host platform's localised text: one value for every locale.
package kd.bos.dataentity.entity;

public class LocaleString {

    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        // The same text is returned for any locale, unlike the platform's class, which keeps one
        // text per language.
        return value;
    }
}
