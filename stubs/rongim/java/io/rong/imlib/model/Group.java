// Stand-in for RongCloud IMLib 2.x Group: only named by RongIM.GroupInfoProvider; the stand-in has no group screens.
package io.rong.imlib.model;

public class Group {
}
