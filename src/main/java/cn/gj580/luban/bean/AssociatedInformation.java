/*
 * Empty class that declares no fields or methods.
 */
package cn.gj580.luban.bean;

public class AssociatedInformation {
}
