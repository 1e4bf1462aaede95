package com.dravaria.portal;

import java.io.Serializable;
import java.util.List;

/**
 * 服务列表信息
 * 
 */
public class PortalServiceInfo implements Serializable {

  /**
   * 默认服务Id
   */
  private String defaultServiceId = "";

  /**
   * 服务Id列表
   */
  private List serviceIdList;

  /**
   * 服务描述列表
   */
  private List serviceDescList;

  /**
   * 获取服务Id列表
   * 
   * @return 返回服务ID列表
   */
  public List getServiceIdList() {
    // Null until the setter runs, while the default service id starts as an empty string.
    return serviceIdList;
  }

  /**
   * 设置服务ID列表
   * 
   * @param serviceIdList
   */
  final void setServiceIdList(List serviceIdList) {
    // Keeps the list reference as given, so later changes by the caller show through.
    this.serviceIdList = serviceIdList;
  }

  /**
   * 获取服务描述列表
   * 
   * @return 服务描述列表
   */
  public List getServiceDescList() {
    return serviceDescList;
  }

  /**
   * 设置服务描述列表
   * 
   * @param serviceDescList
   */
  final void setServiceDescList(List serviceDescList) {
    // Keeps the list reference as given, so later changes by the caller show through.
    this.serviceDescList = serviceDescList;
  }

  /**
   * 获取默认服务Id
   * 
   * @return 服务Id
   */
  public String getDefaultServiceId() {
    return defaultServiceId;
  }

  /**
   * 设置默认服务Id
   * 
   * @param defaultServiceId
   */
  final void setDefaultServiceId(String defaultServiceId) {
    this.defaultServiceId = defaultServiceId;
  }
}
