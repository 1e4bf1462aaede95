package com.sellario.strait_ticket;

public final class BuildConfig {
}
