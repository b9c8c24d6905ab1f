/*
 * Base of the screens and the parts of screens. A subclass supplies generateView and its type
 * name, and the host calls createView, which stores the generated view before it calls
 * onViewCreated. Attribute reads look in uiObject first and layoutObject second, each time in the
 * private params before the attributes. The typed getters turn the value they find into a string,
 * int, colour, string list or string matrix, or return the given default. clean drops the view
 * reference, while openView and goBack hand navigation to the hosting SingleScreenActivity.
 */
package com.fenvitor.player.library.ui.engine;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen or a part of one, built from a UIObject. The host activity calls createView, which
 * generates the view and then calls onViewCreated; clean releases what the component holds.
 */
public abstract class UIComponent {

    protected final String TAG = getClass().getSimpleName();

    protected final AppCompatActivity activity;
    protected final UIComponent parent;
    protected final FragmentManager fragmentManager;
    protected final UIObject uiObject;
    protected final UIObject layoutObject;
    protected View view;

    public UIComponent(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager,
                       UIObject uiObject, UIObject layoutObject) {
        this.activity = activity;
        this.parent = parent;
        this.fragmentManager = fragmentManager;
        this.uiObject = uiObject;
        this.layoutObject = layoutObject;
    }

    /**
     * The view is stored before onViewCreated runs, so the hook and getView already see it.
     */
    public View createView() {
        view = generateView();
        onViewCreated();
        return view;
    }

    public View getView() {
        return view;
    }

    protected abstract View generateView();

    protected void onViewCreated() {
    }

    /**
     * After clean, getView returns null until createView runs again.
     */
    public void clean() {
        view = null;
    }

    public abstract String getTYPENAME();

    public String getTitle() {
        return getUIAttributeStringValue("title", null);
    }

    protected Context getContext() {
        return activity;
    }

    protected LayoutInflater getLayoutInflater() {
        return activity.getLayoutInflater();
    }

    /**
     * True once the activity is finishing or destroyed, so work that arrives late can check it
     * before touching views.
     */
    protected boolean isFinished() {
        return activity.isFinishing() || activity.isDestroyed();
    }

    protected void log(String message) {
        Log.d(TAG, message);
    }

    protected void log(String name, String message) {
        Log.d(TAG, name + ": " + message);
    }

    /**
     * The host activity must be a SingleScreenActivity; with any other activity this cast throws
     * ClassCastException, and the same holds for goBack.
     */
    protected void openView(UIObject object) {
        ((SingleScreenActivity) activity).openView(object);
    }

    protected void goBack() {
        ((SingleScreenActivity) activity).goBack();
    }

    /** The attribute from the private params, else from the attributes of either UIObject. */
    protected UIAttribute getUIAttribute(String name) {
        // The lookup order is uiObject private params, uiObject attributes, layoutObject private
        // params, then layoutObject attributes. The first hit wins, so a private param of uiObject
        // hides an attribute of the same name. A null object is skipped, and null is returned when
        // no place has the name.
        for (UIObject object : new UIObject[]{uiObject, layoutObject}) {
            if (object != null) {
                UIAttribute attribute = object.getPrivateParams().getAttribute(name);
                if (attribute == null) {
                    attribute = object.getAttributes().getAttribute(name);
                }
                if (attribute != null) {
                    return attribute;
                }
            }
        }
        return null;
    }

    protected String getUIAttributeStringValue(String name, String defaultValue) {
        UIAttribute attribute = getUIAttribute(name);
        // A present attribute whose value is null counts as missing. getStringValue writes a whole
        // Double without its fraction, so 3.0 gives "3" while 2.5 stays "2.5".
        return attribute == null || attribute.getValue() == null ? defaultValue : attribute.getStringValue();
    }

    protected int getUIAttributeIntValue(String name, int defaultValue) {
        UIAttribute attribute = getUIAttribute(name);
        if (attribute == null || attribute.getValue() == null) {
            return defaultValue;
        }
        Object value = attribute.getValue();
        // A Number is truncated by intValue, so 3.9 gives 3. Any other value is parsed from its
        // string, so "12" gives 12, and a non-numeric string throws NumberFormatException.
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
    }

    /** A colour given as a colour string ("#RRGGBB", "#AARRGGBB", a colour name) or a number. */
    protected int getColorUIAttribute(String name, int defaultValue) {
        UIAttribute attribute = getUIAttribute(name);
        if (attribute == null || attribute.getValue() == null) {
            return defaultValue;
        }
        Object value = attribute.getValue();
        // A Number is taken as the colour int as it is. A string goes through Color.parseColor,
        // which throws IllegalArgumentException on a string it cannot parse.
        return value instanceof Number ? ((Number) value).intValue() : Color.parseColor(value.toString());
    }

    @SuppressWarnings("unchecked")
    protected ArrayList<String> getUIAttributeStringListValue(String name, ArrayList<String> defaultValue) {
        UIAttribute attribute = getUIAttribute(name);
        // A value that is not a List, null included, gives the default. Each element goes through
        // String.valueOf, so a null element becomes "null" and a Double 2.0 becomes "2.0", unlike
        // getStringValue.
        if (attribute == null || !(attribute.getValue() instanceof List)) {
            return defaultValue;
        }
        ArrayList<String> values = new ArrayList<>();
        for (Object value : (List<Object>) attribute.getValue()) {
            values.add(String.valueOf(value));
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    protected ArrayList<ArrayList<String>> getUIAttributeStringMatrixValue(String name, ArrayList<ArrayList<String>> defaultValue) {
        UIAttribute attribute = getUIAttribute(name);
        if (attribute == null || !(attribute.getValue() instanceof List)) {
            return defaultValue;
        }
        ArrayList<ArrayList<String>> rows = new ArrayList<>();
        for (Object row : (List<Object>) attribute.getValue()) {
            ArrayList<String> values = new ArrayList<>();
            // Each row must itself be a List, or this cast throws ClassCastException. For example,
            // [[1.0, "a"], ["b"]] gives [["1.0", "a"], ["b"]].
            for (Object value : (List<Object>) row) {
                values.add(String.valueOf(value));
            }
            rows.add(values);
        }
        return rows;
    }
}
