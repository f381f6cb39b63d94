/*
 * Serializable response holding a list of Course entries, each with two name variants chosen by
 * the app-wide user gender.
 */
package com.quadavan.hiyd.personal.model;

import android.text.TextUtils;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.library.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class UpdateTagsResponse implements Serializable{

    public ArrayList<Course> list;


    public static class Course extends BaseEntity{
        public String fname;
        public String name;
        /**
         * Picks fname when HiApplication.USER_GENDER is 2 and name otherwise. If that pick is null
         * or empty, it returns fname when fname is non-empty, else name, which may itself be empty
         * or null.
         */
        public String getName(){
            String n=null;
            int gender=  HiApplication.USER_GENDER;
            if (gender==2){
                n=fname;
            }else{
                n=name;
            }
            if(TextUtils.isEmpty(n)){
               // For example, with gender 1, name "" and fname "Run", the pick is empty, so "Run"
               // is returned.
               return  TextUtils.isEmpty(fname)?name:fname;
            }
            return  n;
        }
    }

}
