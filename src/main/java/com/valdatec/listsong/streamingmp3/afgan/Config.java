package com.valdatec.listsong.streamingmp3.afgan;

public class Config {
    public static String SERVER_URL = "http://music-server.example/channel/";
    public static int Items_Per_Load = 60;
    /**
     * Counts list clicks between full-screen ads; 2 means every second click.
     */
    public static int Show_ad_after_clicks = 2; // X Number of clicks to show the admob full screen ad.
    public static boolean Enable_Admob = true;
}
