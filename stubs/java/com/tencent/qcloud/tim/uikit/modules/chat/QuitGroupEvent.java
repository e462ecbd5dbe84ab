/*
 * Stand-in for Tencent's TUIKit, written for this project from the calls the code makes: posted on
 * EventBus by GroupChatManagerKit.onGroupForceExit when the user has left a group.
 */
package com.tencent.qcloud.tim.uikit.modules.chat;

public class QuitGroupEvent {
}
