/*
 * Fills the caller's path-to-RouteMeta map with the aio group's two fragments, one provider and
 * one activity, so ARouter can resolve each path to a destination class and route type.
 * ARouter$$Root$$aio maps the group name aio to this class, and that same name is stored in every
 * entry here.
 */
package com.alibaba.android.arouter.routes;

import app.ui.listeners.AioContentFragment;
import app.ui.listeners.SingleBeamContentFragment;

import com.caltelio.aio.model.AioDataServiceImpl;
import com.caltelio.aio.view.ui.AioCombActivity;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

public class ARouter$$Group$$aio implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The map key keeps the path's original case, while the path stored inside the RouteMeta is
    // lowercased; Map.put replaces any entry already under the same key.
    atlas.put("/aio/AioContentFragment", RouteMeta.build(RouteType.FRAGMENT, AioContentFragment.class, "/aio/aiocontentfragment", "aio", null, -1, Integer.MIN_VALUE));
    // Registered as PROVIDER here by path, and ARouter$$Providers$$aio registers the same class
    // under its service interface name.
    atlas.put("/aio/AioDataServiceImpl", RouteMeta.build(RouteType.PROVIDER, AioDataServiceImpl.class, "/aio/aiodataserviceimpl", "aio", null, -1, Integer.MIN_VALUE));
    atlas.put("/aio/CombActivity", RouteMeta.build(RouteType.ACTIVITY, AioCombActivity.class, "/aio/combactivity", "aio", null, -1, Integer.MIN_VALUE));
    atlas.put("/aio/SingleBeamContentFragment", RouteMeta.build(RouteType.FRAGMENT, SingleBeamContentFragment.class, "/aio/singlebeamcontentfragment", "aio", null, -1, Integer.MIN_VALUE));
  }
}
