// Stand-in of the host platform's prepare-properties event. The stand-in keeps whole bills in
// memory, so the keys are collected and every field stays loaded.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

public class PreparePropertysEventArgs {

    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
