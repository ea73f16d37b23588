package com.android.dazhihui.network.request;

/**
 * 服务器请求结果, 该类不做任何封装, 仅作为请求结果的表示.
 */
public interface Response
{

}
