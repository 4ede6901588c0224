// Stand-in for RongCloud IMKit 2.x GroupUserInfo: only named by RongIM.GroupUserInfoProvider; the stand-in has no
// group screens.
package io.rong.imkit.model;

/**
 * Empty here, unlike IMKit's GroupUserInfo, which holds a group id, a user id and a nickname.
 */
public class GroupUserInfo {
}
