/*
 * Declares an empty public class with no fields or methods.
 */
package cn.draridex.framework.webservice;

public class AuthAuthorization {
}
