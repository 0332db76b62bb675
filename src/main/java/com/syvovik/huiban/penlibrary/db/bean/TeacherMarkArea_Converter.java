/*
 * Stores a list of TeacherMarkArea as JSON text and rebuilds it on read. Null passes through as
 * null in both directions.
 */
package com.syvovik.huiban.penlibrary.db.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class TeacherMarkArea_Converter implements PropertyConverter<List<TeacherMarkArea>, String> {
    @Override
    public List<TeacherMarkArea> convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        // A TypeToken is needed because List<TeacherMarkArea> loses its element type at runtime.
        // Without it, Gson would fill the list with generic maps instead of TeacherMarkArea
        // objects.
        Type listType = new TypeToken<List<TeacherMarkArea>>() {
        }.getType();
        return new Gson().fromJson(databaseValue, listType);
    }


    @Override
    public String convertToDatabaseValue(List<TeacherMarkArea> entityProperty) {
        if (entityProperty == null) {
            return null;
        } else {
            return new Gson().toJson(entityProperty);
        }
    }
}
