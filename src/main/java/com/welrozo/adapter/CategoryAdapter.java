/*
 * Declares an empty public class with no fields or methods.
 */
package com.welrozo.adapter;

public class CategoryAdapter {

}
