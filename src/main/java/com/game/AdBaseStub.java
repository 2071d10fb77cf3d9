package com.game;

import lib.platform.impl.BasePlatform;

/**
 * Has no members of its own. All behaviour comes from BasePlatform.
 */
public class AdBaseStub extends BasePlatform {
}
