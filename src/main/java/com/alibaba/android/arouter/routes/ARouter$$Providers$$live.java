/*
 * Maps the fully qualified LiveDataService interface name to a PROVIDER RouteMeta for
 * LiveDataServiceImpl, letting callers find the implementation by service type instead of by path.
 */
package com.alibaba.android.arouter.routes;

import com.caltelio.live.utils.LiveDataServiceImpl;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;

import java.util.Map;

public class ARouter$$Providers$$live implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // The group and mixed-case path match the key under which ARouter$$Group$$live registers the
    // same class.
    providers.put("com.caltelio.common.iprovider.LiveDataService", RouteMeta.build(RouteType.PROVIDER, LiveDataServiceImpl.class, "/live/LiveDataServiceImpl", "live", null, -1, Integer.MIN_VALUE));
  }
}
