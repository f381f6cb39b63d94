/*
 * Maps an index from 0 to 17 to one InstaFilter subclass, builds it with the given Context and
 * stores it in a shared static array. Each getFilter call builds a fresh instance for its index
 * and puts it in that slot. destroyFilters later walks the array, destroying and clearing every
 * filled slot. Both methods are static and unsynchronized, so all callers share the one array.
 */
package com.quadavan.hiyd.photo.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * 按序号创建并缓存滤镜
 */
public class FilterHelper extends GPUImageFilter {
    /**
     * Private so the class is reached only through its static methods, even though it inherits
     * from GPUImageFilter.
     */
    private FilterHelper() {

    }

    private static final int FILTER_NUM = 18;
    /**
     * One slot per index; allocated lazily on the first getFilter call and kept, not reset, by
     * destroyFilters.
     */
    private static InstaFilter[] filters = null;

    public static InstaFilter getFilter(Context context, int index) {
        if (null == filters) {
            filters = new InstaFilter[FILTER_NUM];
        }
        switch (index) {
        case 0:
            try {
                // Any Throwable from construction, Errors included, is swallowed, leaving the slot
                // with its previous value, which is null unless an earlier call filled it.
                filters[index] = new IFNormalFilter(context);
            } catch (Throwable e) {
            }
            break;
        case 1:
            try {
                filters[index] = new IFAmaroFilter(context);
            } catch (Throwable e) {
            }
            break;
        case 2:
            try {
                filters[index] = new IFRiseFilter(context);
            } catch (Throwable e) {
            }
            break;
        case 3:
            try {
                filters[index] = new IFHudsonFilter(context);
            } catch (Throwable e) {
            }
            break;
        case 4:
            try {
                filters[index] = new IFXproIIFilter(context);
            } catch (Throwable e) {
            }
            break;
        case 5:
            try {

                filters[index] = new IFSierraFilter(context);
            } catch (Throwable e) {
            }
            break;
        case 6:
            try {
                filters[index] = new IFLomofiFilter(context);
            } catch (Throwable e) {
            }
            break;
        case 7:
            try {
                filters[index] = new IFEarlybirdFilter(context);
            } catch (Throwable e) {
            }
            break;
        case 8:
            try {
                filters[index] = new IFSutroFilter(context);
            } catch (Throwable e) {
            }
            break;
        case 9:
            try {
                filters[index] = new IFToasterFilter(context);
            } catch (Throwable e) {
            }
            break;
        case 10:
            try {
                filters[index] = new IFBrannanFilter(context);
            } catch (Throwable e) {
            }
            break;
        case 11:
            try {
                filters[index] = new IFInkwellFilter(context);
            } catch (Throwable e) {
            }
            break;
        case 12:
            try {
                filters[index] = new IFWaldenFilter(context);
            } catch (Throwable e) {
            }
            break;
        case 13:
            try {
                filters[index] = new IFHefeFilter(context);
            } catch (Throwable e) {
            }
            break;
        case 14:
            try {
                filters[index] = new IFValenciaFilter(context);
            } catch (Throwable e) {
            }
            break;
        case 15:
            try {
                filters[index] = new IFNashvilleFilter(context);
            } catch (Throwable e) {
            }
            break;
        case 16:
            try {
                filters[index] = new IF1977Filter(context);
            } catch (Throwable e) {
            }
            break;
        case 17:
            try {
                filters[index] = new IFLordKelvinFilter(context);
            } catch (Throwable e) {
            }
            break;
        // Indices outside 0 to 17 build nothing; a negative index or one of 18 or more then makes
        // the array read below throw ArrayIndexOutOfBoundsException.
        default:
            break;
        }
        // A filter already in the slot is replaced without destroy being called on it; the caller
        // gets the new instance or, after a swallowed failure, the older or null entry.
        return filters[index];
    }

    /**
     * 释放所有已创建的滤镜
     */
    public static void destroyFilters() {
        // Does nothing if getFilter was never called, since the array is still null.
        if (null != filters) {
            for (int i = 0; i < filters.length; i++) {
                // Each slot has its own try, so a failure destroying one filter does not stop the
                // rest from being released; a slot is cleared only when destroy returns normally.
                try {
                    if (null != filters[i]) {
                        filters[i].destroy();
                        filters[i] = null;
                    }
                } catch (Throwable e) {
                    // ignore
                }
                
            }
        }
    }
}
