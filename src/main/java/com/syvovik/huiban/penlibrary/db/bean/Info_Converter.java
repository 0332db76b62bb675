/*
 * Converts a pen paper mark Info object to and from JSON text so it can be stored in a single text
 * column. A new Gson instance is created on each call.
 */
package com.syvovik.huiban.penlibrary.db.bean;

import com.syvovik.huiban.penlibrary.data.NewPaperMarkBean;
import com.google.gson.Gson;

import org.greenrobot.greendao.converter.PropertyConverter;

public class Info_Converter implements PropertyConverter<NewPaperMarkBean.PaperMark.Info, String> {
    @Override
    public NewPaperMarkBean.PaperMark.Info convertToEntityProperty(String databaseValue) {
        return new Gson().fromJson(databaseValue, NewPaperMarkBean.PaperMark.Info.class);
    }


    @Override
    public String convertToDatabaseValue(NewPaperMarkBean.PaperMark.Info entityProperty) {
        // A null Info is stored as an empty string rather than null, and reading passes the stored
        // text straight to Gson with no null check of its own.
        if (entityProperty == null) {
            return "";
        } else {
            return new Gson().toJson(entityProperty);
        }
    }
}
