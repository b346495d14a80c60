/*
 * JSON body for user PUT and PATCH: profile map plus names.
 */
package com.weldalia.model;

import java.util.HashMap;
import java.util.Map;

public class BodyObject {
    public Map<String,Object> profile =new HashMap<>();
    public String firstName =new String();
    public String lastName =new String();
}
