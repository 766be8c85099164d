/*
 * Registers the live group's activity, fragment and provider in the path-to-RouteMeta map passed
 * to loadInto, so each path resolves to its destination class and route type.
 */
package com.alibaba.android.arouter.routes;

import app.live.LiveContentFragment;

import com.caltelio.live.utils.LiveDataServiceImpl;
import com.caltelio.live.view.ui.LiveCombActivity;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

public class ARouter$$Group$$live implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/live/LiveCombActivity", RouteMeta.build(RouteType.ACTIVITY, LiveCombActivity.class, "/live/livecombactivity", "live", null, -1, Integer.MIN_VALUE));
    atlas.put("/live/LiveContentFragment", RouteMeta.build(RouteType.FRAGMENT, LiveContentFragment.class, "/live/livecontentfragment", "live", null, -1, Integer.MIN_VALUE));
    // This provider is reachable by path here, while ARouter$$Providers$$live registers the same
    // class by interface name.
    atlas.put("/live/LiveDataServiceImpl", RouteMeta.build(RouteType.PROVIDER, LiveDataServiceImpl.class, "/live/livedataserviceimpl", "live", null, -1, Integer.MIN_VALUE));
  }
}
