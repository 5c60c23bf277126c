/*
 * Adds a partial copy to Spring's BeanUtils, in which null values in the source leave the
 * destination's values as they are.
 */
package com.talnorel.common.core.utils.bean;

import java.beans.PropertyDescriptor;
import java.util.Arrays;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * Bean helpers.
 */
public class BeanUtils extends org.springframework.beans.BeanUtils {

    /**
     * Copies src's non-null properties onto dest; dest keeps its value wherever src has null.
     */
    public static void copyBeanNonNull(Object dest, Object src) {
        BeanWrapper source = new BeanWrapperImpl(src);
        // Collects the names of src's readable properties whose value is null; for example src
        // {title "final", userId null} over dest {title "draft", userId "u"} leaves dest {title
        // "final", userId "u"}.
        String[] nullProperties = Arrays.stream(source.getPropertyDescriptors())
                .map(PropertyDescriptor::getName)
                .filter(name -> source.isReadableProperty(name) && source.getPropertyValue(name) == null)
                .toArray(String[]::new);
        // Spring's copyProperties takes source then target, the reverse of this method's
        // parameters, and skips the listed null names.
        copyProperties(src, dest, nullProperties);
    }
}
