/*
 * Logs through the libGDX application logger under a tag made of GENERAL, any parent constants
 * given to the constructor, and the constant's own name. Every call is dropped while Gdx.app is
 * null, and most debug overloads also require SharedConfig.debug.
 */
package com.draviria.acore;

import com.badlogic.gdx.Gdx;
import com.draviria.acore.config.SharedConfig;

public enum EventLogger {

    GENERAL,
    GAME_START,
    DEVICE_APP,
    GAME,
    INIT_USER_DATA(GAME_START),
    DATABASE,
    INIT_DATABASE(GAME_START),
    LIFECYCLE(GAME),
    SERVER_CALL,
    PREFERENCES,
    DOWNLOADS,
    ASSETS,
    QUESTS,
    TOUCH,
    WORLD,
    GAME_END,
    PATH_FINDER,
    SOUND;


    @SuppressWarnings("serial")
    private static class TraceException extends RuntimeException {

    }

    /**
     * Tag string built on the first getName call and reused after that.
     */
    private String combinedName;
    private EventLogger[] includedLogTags;

    EventLogger(EventLogger... includedLogTags) {
        this.includedLogTags = includedLogTags;
    }

    /**
     * Throws and catches a private exception only to capture the caller's stack trace, then logs
     * that trace at error level with the message.
     */
    public void trace(String msg) {
        try {
            throw new TraceException();
        }catch(TraceException ex) {
            error(msg, ex);
        }
    }

    public void debug(String logMsg) {
        if(SharedConfig.debug && Gdx.app != null) {
            Gdx.app.debug(getName(), logMsg);
        }
    }

    /**
     * Each <string> placeholder is replaced in order with the next parameter's toString. The debug
     * flag is checked first, so no formatting is done when it is off.
     */
    public void debug(String logMsg, Object...params) {
        if(SharedConfig.debug) {
            for (int i = 0; i < params.length; i++) {
                logMsg = logMsg.replaceFirst("<string>", params[i].toString());
            }
            debug(logMsg);
        }
    }

    public void debug(String logMsg, Object param) {
        if(SharedConfig.debug) {
            debug(logMsg + param);
        }
    }

    public void info(String logMsg) {
        if(Gdx.app != null) {
            Gdx.app.log(getName(), logMsg);
        }
    }

    public void error(String msg, Throwable e) {
        if(Gdx.app != null) {
            Gdx.app.error(getName(), msg, e);
        }
    }

    public void error(String msg) {
        if(Gdx.app != null) {
            Gdx.app.error(getName(), msg);
        }
    }

    /**
     * Unlike the other debug overloads, this one does not check SharedConfig.debug, so output
     * depends only on the application's log level.
     */
    public void debug(String msg, Exception e) {
        if(Gdx.app != null) {
            Gdx.app.debug(getName(), msg, e);
        }
    }

    /**
     * For example, INIT_USER_DATA yields GENERAL|GAME_START|INIT_USER_DATA.
     */
    public String getName() {
        if(combinedName == null) {
            combinedName = "";
            if(includedLogTags != null) {
                for (int i = 0; i < includedLogTags.length; i++) {
                    combinedName += includedLogTags[i].name() + "|";
                }
                combinedName += name();
            }else {
                combinedName = name();
            }
            combinedName = GENERAL.name() + "|" + combinedName;
        }
        return combinedName;
    }

}
