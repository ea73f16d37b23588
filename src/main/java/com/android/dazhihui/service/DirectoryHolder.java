/*
 * Holds one DzhServiceCallback, set once by the constructor, in a public mutable field.
 */
package com.android.dazhihui.service;

public final class DirectoryHolder
{

  public DzhServiceCallback directory;

  //构造函数
  public DirectoryHolder(DzhServiceCallback callback)
  {
	  this.directory = callback;
  }
}
