// STAND-IN for the phone's search service (the system side of android.app.SearchManager): on a phone it reads the
// searchable metadata ("android.app.searchable") of the app's search activity, which SearchView needs to ask the
// app's suggestions provider and to start its search. Robolectric's own shadow answers no searchable; this one
// parses the activity's metadata XML (res/xml/searchable.xml) as the service would.
// Registered in robolectric.properties (shadows=...).
package stubs.host;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import java.lang.reflect.Method;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xmlpull.v1.XmlPullParser;

@Implements(SearchManager.class)
public class ShadowSearchService {
    private static final String SEARCHABLE = "android.app.searchable";

    @Implementation
    protected SearchableInfo getSearchableInfo(ComponentName componentName) {
        if (componentName == null) return null;
        Context context = RuntimeEnvironment.getApplication();
        try {
            ActivityInfo info = context.getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);
            int xml = info.metaData == null ? 0 : info.metaData.getInt(SEARCHABLE);
            if (xml == 0) return null;
            try (XmlResourceParser parser = context.getResources().getXml(xml)) {
                Method read = SearchableInfo.class.getDeclaredMethod("getActivityMetaData",
                        Context.class, XmlPullParser.class, ComponentName.class);
                read.setAccessible(true);
                return (SearchableInfo) read.invoke(null, context, parser, componentName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read the searchable of " + componentName, e);
        }
    }
}
