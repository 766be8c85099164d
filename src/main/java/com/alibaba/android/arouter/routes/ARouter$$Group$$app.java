/*
 * Adds the app group's three activities and one fragment to the path-to-RouteMeta map passed to
 * loadInto, letting each path resolve to its destination class and route type. Every entry names
 * the group app and uses the same trailing arguments.
 */
package com.alibaba.android.arouter.routes;

import app.combo.OptionFragment;

import com.caltelio.sonar.view.ui.CustomComboActivity;
import com.caltelio.sonar.view.ui.MapManagerActivity;
import com.caltelio.sonar.view.ui.SingleViewActivity;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

public class ARouter$$Group$$app implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // As in the other groups, the key is the mixed-case path and the RouteMeta holds a lowercased
    // copy, so lookups by key must match the case written here.
    atlas.put("/app/CustomComboActivity", RouteMeta.build(RouteType.ACTIVITY, CustomComboActivity.class, "/app/customcomboactivity", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/MapManagerActivity", RouteMeta.build(RouteType.ACTIVITY, MapManagerActivity.class, "/app/mapmanageractivity", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/OptionFragment", RouteMeta.build(RouteType.FRAGMENT, OptionFragment.class, "/app/optionfragment", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/SingleViewActivity", RouteMeta.build(RouteType.ACTIVITY, SingleViewActivity.class, "/app/singleviewactivity", "app", null, -1, Integer.MIN_VALUE));
  }
}
