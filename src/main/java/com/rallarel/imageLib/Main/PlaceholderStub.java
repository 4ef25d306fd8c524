/*
 * Empty public class with no fields or methods.
 */
package com.rallarel.imageLib.Main;

public class PlaceholderStub {

}
