/*
 * A course summary entity whose getters turn raw server fields into display values. Paired f and
 * plain fields are resolved through HiApplication.USER_GENDER on each call, falling back to
 * whichever variant is filled. Equipment and training points are joined into one string with the
 * enumeration comma "、".
 */
package com.quadavan.hiyd.training.db.remote;

import android.text.TextUtils;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.library.BaseEntity;

import java.util.List;

public class Course extends BaseEntity {

    public String description;
    public String name;

    public String pic;

    public String fname;
    public String fpic;

    public int difficulty;
    public int dayMinute;

    public int mDays;
    public int fDays;

    public int currentIndex;
    public int calorie;
    public long trainingTime;

    public int pioneer;


    public List<Equipments> equipments;
    public List<TrainningPoints> trainingPoints;
    public String detailUrl;
	
	/**
	 * trainingTime is divided by 60000 and rounded to the nearest whole number. For example,
	 * 150000 gives 2.5, which rounds to 3.
	 */
	public int getTrainingTime() {
		return Math.round(trainingTime/(60f*1000f));
	}

    public String getName() {
        String n = HiApplication.USER_GENDER == 2 ? fname : name;

        if (TextUtils.isEmpty(n)) {
            n = TextUtils.isEmpty(this.fname) ? name : fname;
        }

        return n;
    }

    public String getPic() {
        String n = HiApplication.USER_GENDER == 2 ? fpic : pic;

        if (TextUtils.isEmpty(n)) {
            n = TextUtils.isEmpty(this.fpic) ? pic : fpic;
        }

        return n;
    }
    
    /**
     * Joins at most three equipment names. If a fourth exists, ".." is appended with no separator
     * and the loop stops, so A,B,C,D,E gives "A、B、C..". A joined result equal to the single
     * literal below becomes "".
     */
    public String getEquipmentsStr() {
    	if(equipments == null || equipments.isEmpty()) {
    		return "";
    	}
    	
    	StringBuilder es = new StringBuilder();
    	for (int i = 0; i < equipments.size(); i++) {
    		if(i > 2) {
    			es.append("..");
    			break;
    		}else if(i > 0) {
    			es.append("、");
    		}
			es.append(equipments.get(i).name);
		}

        String s = es.toString();

        if ("无器械".equals(s)) {
            s = "";
        }
		
		return s;
	}

    /**
     * Same three-name truncation as getEquipmentsStr, but the literal equipment name is kept
     * rather than blanked.
     */
    public String getEquipmentsAllStr() {
        if(equipments == null || equipments.isEmpty()) {
            return "";
        }

        StringBuilder es = new StringBuilder();
        for (int i = 0; i < equipments.size(); i++) {
            if(i > 2) {
                es.append("..");
                break;
            }else if(i > 0) {
                es.append("、");
            }
            es.append(equipments.get(i).name);
        }

        String s = es.toString();


        return s;
    }
    
    public String getTrainningPointsStr() {
    	if(trainingPoints == null || trainingPoints.isEmpty()) {
    		return "";
    	}
    	
    	StringBuilder es = new StringBuilder();
    	for (int i = 0; i < trainingPoints.size(); i++) {
    		if(i > 0) {
    			es.append("、");
    		}
			es.append(trainingPoints.get(i).name);
		}
		
		return es.toString();
	}

    /**
     * Prefixes the raw difficulty number with "H", so difficulty 3 gives "H3".
     */
    public String getDifficultyDesc() {
        return "H"+difficulty;
    }

    /**
     * If the gender-selected count is 0, the two counts are added. With fDays 0 and mDays 7,
     * gender 2 gives 0 + 7 = 7.
     */
    public int getDays() {
        int days = HiApplication.USER_GENDER == 2 ? fDays : mDays;
        if (days == 0) {
            days = fDays + mDays;
        }
        return days;
    }
}
