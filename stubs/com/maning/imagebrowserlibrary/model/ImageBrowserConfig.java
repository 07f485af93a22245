// Stand-in for MNImageBrowser's ImageBrowserConfig (not served): the option values this app passes.
package com.maning.imagebrowserlibrary.model;

public class ImageBrowserConfig {
    /** Page change effect: the pager's default slide. */
    public enum TransformType { Transform_Default }

    /** Indicator style: "n/total" text. */
    public enum IndicatorType { Indicator_Number }
}
