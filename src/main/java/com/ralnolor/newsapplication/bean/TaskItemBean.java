/*
 * Empty class with no fields or methods and no supertype beyond Object.
 */
package com.ralnolor.newsapplication.bean;

public class TaskItemBean {
}
