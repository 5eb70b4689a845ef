/*
 * Plays, pauses and disposes game sounds, routing each SoundName to a manager chosen by the name's
 * runtime class. initialize registers background and ambient sub-managers, maps event and combat
 * names to this instance, and then loads each asset into the chosen manager's soundsMap. The pause
 * and resume methods forward to those managers, while updateAll and disposeAll walk soundManagers
 * in registration order. initialize must run before any sound can play, and after disposeAll
 * empties every map it must run again.
 */
package com.draviria.acore.sound;

import com.draviria.acore.assets.SoundAsset;
import com.draviria.acore.config.SharedSettings;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.sound.CombatSoundName;
import com.draviria.animaltown.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SoundManager {

    /**
     * Assets owned by this manager, keyed by name. play and stop look only here, so names that
     * initialize routes to another manager are not found through this instance.
     */
    public Map<SoundName, SoundAsset> soundsMap = new HashMap<SoundName, SoundAsset>();
    /**
     * Epoch milliseconds after which update asks for the next track. It starts at 0, so the first
     * update that runs while playing is allowed calls playNextTrack.
     */
    protected long endTime;
    /**
     * Keyed by SoundName subclass. One manager may serve several keys, as this instance does for
     * event and combat names.
     */
    private Map<Class, SoundManager> soundManagerMap = new HashMap<Class, SoundManager>();
    /**
     * Holds the registration order used by updateAll and disposeAll. A manager registered under
     * two keys appears twice here and is reached twice.
     */
    private List<SoundManager> soundManagers = new ArrayList<SoundManager>();

    protected SoundAsset currentPlaying = null;
    /**
     * Gate read by canPlay: resume sets it true, while pause and dispose set it false.
     */
    protected boolean whetherPlay = false;

    protected List<SoundAsset> soundAssets = new ArrayList<>();
    protected Random randomNumber = new Random();

    public SoundManager() {
        whetherPlay = true;
    }

    /**
     * Returns the first key, in HashMap iteration order, whose name contains every identifier in
     * lower case, so with several matches the choice is not fixed. Only the identifiers are
     * lower-cased, so a name with upper-case letters can fail to match. Returns null when nothing
     * matches. With no identifiers it returns the first key, or null on an empty map.
     */
    public SoundName resolveSound(String... soundIdentifiers) {
        Iterator<SoundName> iterator = soundsMap.keySet().iterator();
        SoundName name = null;
        while (iterator.hasNext()) {
            name = iterator.next();
            String fileName = name.name;
            int i = 0;
            // count how many identifiers in a row occur in the file name
            while(i < soundIdentifiers.length && fileName.contains(Utility.toLowerCase(soundIdentifiers[i])))
                i++;
            // Every identifier matched, in any order within the name; for example "door" and
            // "open" against "door_open" bring i to 2, equal to the length.
            if(i == soundIdentifiers.length){
                return name;
            }
        }
        return null;
    }

    protected void initializeAsset(SoundName soundType) {
        soundsMap.put(soundType, soundType.getSoundAsset());
    }

    public void setSoundManager(Class soundTypeClass, SoundManager soundManager) {
        soundManagerMap.put(soundTypeClass, soundManager);
        soundManagers.add(soundManager);
    }

    public void clear(Class soundTypeClass) {
        if (soundManagerMap.containsKey(soundTypeClass))
            soundManagerMap.get(soundTypeClass).clear();
    }

    protected void clear() {
        soundAssets.clear();
    }

    /**
     * Defaults are registered only for classes not yet in soundManagerMap, so managers set earlier
     * through setSoundManager are kept. Each sound type's runtime class must have an entry, or get
     * returns null and the loop throws NullPointerException.
     */
    public void initialize(List<SoundName> soundTypes) {

        if (!soundManagerMap.containsKey(BackgroundSoundName.class)) {
            setSoundManager(BackgroundSoundName.class, new BackgroundSoundManager());
        }

        if (!soundManagerMap.containsKey(AmbientSoundName.class)) {
            setSoundManager(AmbientSoundName.class, new AmbientSoundManager());
        }

        if (!soundManagerMap.containsKey(EventSoundName.class)) {
            setSoundManager(EventSoundName.class, this);
        }

        if(!soundManagerMap.containsKey(CombatSoundName.class)){
            setSoundManager(CombatSoundName.class, this);
        }

        for (SoundName soundType : soundTypes) {
            soundManagerMap.get(soundType.getClass()).initializeAsset(soundType);
        }
    }

    public boolean isAllLoaded() {
        return SoundAsset.isAllLoaded();
    }

    public void resumeBackgroundSound() {
        if (soundManagerMap.containsKey(BackgroundSoundName.class)) {
            soundManagerMap.get(BackgroundSoundName.class).resume();
        }
    }

    public void pauseBackgroundSound() {
        if (soundManagerMap.containsKey(BackgroundSoundName.class)) {
            soundManagerMap.get(BackgroundSoundName.class).pause();
        }
    }

    public void resumeAmbientSounds() {
        if (soundManagerMap.containsKey(AmbientSoundName.class)) {
            soundManagerMap.get(AmbientSoundName.class).resume();
        }
    }

    public void pauseAmbientSounds() {
        if (soundManagerMap.containsKey(AmbientSoundName.class)) {
            soundManagerMap.get(AmbientSoundName.class).pause();
        }
    }

    public void resumeCombatSounds() {
        if (soundManagerMap.containsKey(CombatSoundName.class)) {
            soundManagerMap.get(CombatSoundName.class).resume();
        }
    }

    public void pauseCombatSounds() {
        if (soundManagerMap.containsKey(CombatSoundName.class)) {
            soundManagerMap.get(CombatSoundName.class).pause();
        }
    }

    public void resumeEventSounds() {
        if (soundManagerMap.containsKey(EventSoundName.class)) {
            soundManagerMap.get(EventSoundName.class).resume();
        }
    }

    public void pauseEventSounds() {
        if (soundManagerMap.containsKey(EventSoundName.class)) {
            soundManagerMap.get(EventSoundName.class).pause();
        }
    }

    public void resumeAll() {
        // Nothing resumes while the game window lacks focus, and background sounds are reset
        // before they resume.
        if (KiwiGame.isFocused) {
            resetBackgroundSounds();
            resumeBackgroundSound();
            resumeAmbientSounds();
            resumeEventSounds();
            resumeCombatSounds();

        }
    }

    public void resetBackgroundSounds() {
        if (soundManagerMap.containsKey(BackgroundSoundName.class)) {
            soundManagerMap.get(BackgroundSoundName.class).resetBackgroundSounds();
        }
    }

    public void pauseAll() {
        pauseBackgroundSound();
        pauseAmbientSounds();
        pauseEventSounds();
        pauseCombatSounds();
    }

    public void updateAll() {
        for (int i = 0; i < soundManagers.size(); i++) {
            soundManagers.get(i).update();
        }
    }

    /**
     * Disposes the sub-managers first, then SoundAsset's shared assets, then clears the maps.
     * Afterwards the pause and resume methods find no manager and do nothing.
     */
    public void disposeAll() {
        for (int i = 0; i < soundManagers.size(); i++) {
            soundManagers.get(i).dispose();
        }

        SoundAsset.disposeOnFinish();

        soundManagerMap.clear();
        soundsMap.clear();
        soundManagers.clear();
    }

    /**
     * Empty here, so update and resume start nothing on a plain SoundManager; a subclass can
     * supply the track logic.
     */
    protected void playNextTrack() {

    }

    protected boolean canPlay() {
        return whetherPlay;
    }

    private void start() {
        if (canPlay()) {
            playNextTrack();
        }
    }

    /**
     * Reached each time through updateAll. For example, with endTime 5000 a call at 5001 ms asks
     * for the next track if playing is allowed.
     */
    public void update() {
        if (System.currentTimeMillis() > endTime) {
            if (canPlay()) {
                playNextTrack();
            }
        }
    }

    private void stop() {
        if (currentPlaying != null)
            currentPlaying.stop();
    }

    /**
     * Starts a track at once instead of waiting for endTime to pass.
     */
    public void resume() {
        whetherPlay = true;
        start();
    }

    /**
     * Clears the gate before stopping so that a later update does not restart playback.
     */
    public void pause() {
        whetherPlay = false;
        stop();
    }

    /**
     * Nulls the random source and asset list, so this manager is not reused after disposal.
     */
    protected void dispose() {
        whetherPlay = false;
        randomNumber = null;
        soundAssets = null;
    }

    /**
     * Skips null and the NO_SOUND marker. The sound plays only while SharedSettings.isSoundOn is
     * true and the asset is in this manager's soundsMap.
     */
    public void play(SoundName soundName) {
        if (soundName != null && soundName != EventSoundName.NO_SOUND)
            play(soundName, false);
    }

    private void play(SoundName soundName, boolean playOnlyThis) {
        if (SharedSettings.isSoundOn) {
            SoundAsset soundAsset = soundsMap.get(soundName);
            if (soundAsset != null)
                soundAsset.play();
        }
    }

    /**
     * Bypasses the maps and plays any given asset, still honouring the global sound switch.
     */
    public static void play(SoundAsset soundAsset) {
        if (SharedSettings.isSoundOn && soundAsset != null) {
            soundAsset.play();
        }
    }

    public void stop(String eventName) {
        stop(eventName, true);
    }

    public static void stop(SoundAsset soundAsset) {
        if (soundAsset != null) {
            soundAsset.stop();
        }
    }

    /**
     * The name is resolved to a key as in resolveSound; a name that resolves to no loaded sound
     * stops nothing.
     */
    public void stop(String eventName, boolean stopAll) {
        SoundAsset soundAsset = soundsMap.get(resolveSound(eventName));
        stop(soundAsset);
    }

    /**
     * A name that cannot be resolved gives null, which play ignores.
     */
    public void resolveAndPlaySound(String... args){
        SoundName soundName = resolveSound(args);
        play(soundName);
    }
}
