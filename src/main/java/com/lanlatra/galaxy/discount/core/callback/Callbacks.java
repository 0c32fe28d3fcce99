package com.lanlatra.galaxy.discount.core.callback;

/**
 * Holder for the callback contract that repositories use to report the outcome of a request back
 * to presenters.
 */
public abstract class Callbacks {

  /**
   * 服务端请求响应的交互接口
   *
   * @param <T>
   */
  public interface Callback<T> {

    /**
     * 请求完成
     */
    void onFinish();

    /**
     * 请求出现错误
     *
     * @param errorCode
     * @param errorMessage
     */
    void onError(int errorCode, String errorMessage);

    /**
     * 请求成功后返回数据给客户端
     *
     * @param result
     */
    void onSuccess(T result);
  }

}
