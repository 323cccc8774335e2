package com.evsanix.qhlxx.view.activity;

/** A video from the video tab: the page of extra "ref", shown as NewsActivity shows an article. */
public class SVideoActivity extends NewsActivity {
}
