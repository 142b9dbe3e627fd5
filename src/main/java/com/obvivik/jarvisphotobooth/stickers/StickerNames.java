/*
 * Builds the asset file names for each sticker category, numbered from 1 up to a count held in
 * AppUtils. Each method makes a new list on every call, so callers may keep or change it without
 * touching the others. A count of zero or less gives an empty list.
 */
package com.obvivik.jarvisphotobooth.stickers;

import com.obvivik.jarvisphotobooth.utils.AppUtils;

import java.util.ArrayList;

public class StickerNames {


    public static ArrayList<String> getRoboticNames(){
        ArrayList<String> names = new ArrayList<>();

        // The loop bound is inclusive, so roboticCount 3 gives robotic1.png, robotic2.png and
        // robotic3.png, in that order.
        for(int i=1; i<= AppUtils.roboticCount; i++){
            names.add("robotic" + i + ".png");
        }



        return names;
    }

    public static ArrayList<String> getCharacterNames(){
        ArrayList<String> names = new ArrayList<>();

        for(int i=1; i<= AppUtils.characterCount; i++){
            names.add("characters" + i + ".png");
        }



        return names;
    }

    public static ArrayList<String> getPremadeNames(){
        ArrayList<String> names = new ArrayList<>();

        for(int i=1; i<= AppUtils.premadeCount; i++){
            names.add("premade" + i + ".png");
        }



        return names;
    }

    public static ArrayList<String> getDecorationNames(){
        ArrayList<String> names = new ArrayList<>();

        for(int i=1; i<= AppUtils.decorationCount; i++){
            names.add("decoration" + i + ".png");
        }



        return names;
    }

    public static ArrayList<String> getAccessoryNames(){
        ArrayList<String> names = new ArrayList<>();

        for(int i=1; i<= AppUtils.accessoryCount; i++){
            names.add("accessory" + i + ".png");
        }



        return names;
    }

}
