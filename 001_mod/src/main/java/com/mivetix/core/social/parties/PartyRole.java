package com.mivetix.core.social.parties;

/** Role of a member inside a party. */
public enum PartyRole {
    LEADER,
    MEMBER
}
