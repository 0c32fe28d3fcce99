package com.lanlatra.galaxy.home.bean;

/**
 * Four function buttons of a course row: drawable ids, labels and the ids tagged on the buttons.
 */
public class FunctionBean {

    public int firstIcon;
    public int secondIcon;
    public int thirdIcon;
    public int fourthIcon;

    public String firstTitle;
    public String secondTitle;
    public String thirdTitle;
    public String fourthTitle;

    public int firstId;
    public int secondId;
    public int thirdId;
    public int fourthId;
}
