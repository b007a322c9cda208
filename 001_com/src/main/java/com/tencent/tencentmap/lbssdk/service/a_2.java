package com.tencent.tencentmap.lbssdk.service;

public final class a_2 extends UnsatisfiedLinkError {}
