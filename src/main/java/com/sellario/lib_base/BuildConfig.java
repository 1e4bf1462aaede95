package com.sellario.lib_base;

public final class BuildConfig {}
