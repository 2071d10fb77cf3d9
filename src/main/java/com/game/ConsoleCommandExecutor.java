package com.game;

import com.strongjoshua.console.CommandExecutor;

/**
 * Has no members of its own. All behaviour comes from CommandExecutor.
 */
public class ConsoleCommandExecutor extends CommandExecutor {
}
