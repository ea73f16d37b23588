package com.android.dazhihui.network.request;

/**
 * Marks packet requests that go to another server than the quote server (the trade requests):
 * their timeouts do not count toward the quote connection's timeout tally.
 */
public interface UntrackedPacketRequest {
}
