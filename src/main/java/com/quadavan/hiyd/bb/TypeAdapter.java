/*
 * Multi-type adapter that also serves as a paging data store: it replaces its items on a reset and
 * appends them otherwise.
 */
package com.quadavan.hiyd.bb;

import com.quadavan.library.helper.RefreshPtrHelper;

import java.util.Collections;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class TypeAdapter extends MultiTypeAdapter implements RefreshPtrHelper.DataStore {

    @Override
    public void setItems(List items, boolean reset) {
        if(reset){
            clear();
            setItems(items);
        }else{
            // Appends into the list it already holds, so later pages follow earlier ones.
            getItems().addAll(items);
        }
    }

    @Override
    public List<Object> getItems() {
        return (List<Object>) super.getItems();
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    public void clear(){
        setItems(Collections.emptyList());
    }

}
