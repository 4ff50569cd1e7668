/*
 * Runs the player-controlled hero each frame: a state machine keyed by actionId, plus equipment
 * and stat bookkeeping, melee and projectile hits, riding platforms, painting and touch-to-key
 * mapping. update() calls the base Actor update, then handles level-up, pending damage
 * (handleHurt) and input (handleInput). handleInput dispatches to one update* method per action,
 * and each of those calls try* helpers in priority order; the first helper that fires switches
 * state through startAction. Equipment bonuses are folded into stats by equipItem and unequipItem,
 * and applyEquipBonuses then rebuilds currentStats from stats plus BattleData.equipStats. Static
 * flags carry the tutorial progress stored in GameTexts.selectedIndex across frames and instances.
 */
package unnamed;

import game.CMIDlet;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Hero actor: per-frame control, combat, equipment and drawing, built on the Actor base class.
 */
public final class BattleScreen extends Actor implements Codes {
	/**
	 * Canvas captured once at construction; handleTouch turns screen taps into keyPressed calls on
	 * it.
	 */
	public GameManager gameCanvas = CMIDlet.screen;
	/**
	 * Effective stats rebuilt by applyEquipBonuses. Slot 0 is compared with and refilled from slot
	 * 1, slot 2 is refilled from slot 3, and slot 4 is the damage passed to projectiles.
	 */
	public int currentStats[] = new int[40];
	public int gold;
	public int redrawFlag;

	/**
	 * Both flags are set by handleInput, and only when both are true does tutorial step 8 move on.
	 * They are static, so they survive hero switches and copyFrom.
	 */
	private static boolean triedPotion = false;
	private static boolean triedWeaponSwap = false;

	public static boolean autoSwap = false;

	/**
	 * Tutorial bookkeeping: tryWalk, tryJump and updateAirJump each need moves in both directions,
	 * or a jump plus a double jump, before advancing GameTexts.selectedIndex.
	 */
	private boolean walkedRight = false;
	private boolean walkedLeft = false;
	private boolean jumpedUp = false;
	private boolean sideJumpedRight = false;
	private boolean sideJumpedLeft = false;

	/**
	 * Set by tryCrouch and read by tryStandUp, so tutorial step 4 only advances after a crouch
	 * followed by a stand-up.
	 */
	private static boolean crouched = false;
	/**
	 * Drawn over the hero by drawEffect on each paint, then disposed and nulled once its animation
	 * raises the 1<<2 trigger.
	 */
	private static PositionedSprite overlaySprite;

	/**
	 * Frames spent in the charge action 13. It is reset whenever idle (action 0) starts, when the
	 * charge animation ends, and when an energy skill begins.
	 */
	public static int chargeFrames = 0;

	public static boolean charging = false;

	private static boolean energySkillUsed = false;

	private static boolean stoodUp = false;

	/**
	 * Chooses animation offsets: 18+2w for a ground attack, 19+2w for a charge, 34+w for an air
	 * attack and the crouch-attack base +w. Values 2 and 3 spawn projectiles through Effects
	 * instead of hitting enemies directly.
	 */
	public static int weaponType = 0;

	/**
	 * Allows one air move per airborne stretch; tryLand clears it. It is static, so it is shared
	 * by every instance.
	 */
	private static boolean airMoveUsed;
	private static boolean doubleJumped = false;

	/**
	 * Compared with posY when a landing starts. A fall longer than heavyLandingTiles tiles picks
	 * the heavy landing animation.
	 */
	public int apexY;

	/**
	 * Tiles of 16 pixels. In 8.8 fixed point the default threshold is 7*16<<8 = 28672.
	 */
	public static byte heavyLandingTiles = 7;

	public static final int[][] moveTable = {
			{ 16384, 16384, 16384 },
			{ 16384, 16384, 16384 },
			{ 16384, 16384, 16384 }
	};

	public static int castSealId = 0;

	/**
	 * Cleared at the start of every update() and set by updateDeath in that same update, so it
	 * reads true only for the frame the death animation finished.
	 */
	public static boolean deathFinished;

	/**
	 * talking requests the hint sprite drawn by paintHint, which creates talkSprite on demand and
	 * clears talking when the animation ends.
	 */
	public PositionedSprite talkSprite;
	public boolean talking;

	/**
	 * Both tables are keyed by the decimal string of an item id, for example "4097", and map to
	 * ItemInfo. Lookups use String.valueOf or string concatenation to build the key.
	 */
	public Hashtable equipById = new Hashtable();
	public Hashtable skillById = new Hashtable();
	/**
	 * The current hero's two suit items. switchHero exchanges the whole array with
	 * SaveManager.otherHeroSuitSlots.
	 */
	public ItemInfo[] suitSlots = new ItemInfo[2];
	/**
	 * Per-layer look data from the animation's frame set. setSuitPart packs a part into each layer
	 * and paint passes the array to drawClipped.
	 */
	public short[] suitData;

	/**
	 * Two-slot history of the hero's appearance: shiftPathSprites recycles slot 0 into slot 1, so
	 * slot 1 always holds the newest snapshot.
	 */
	public static PositionedSprite[] pathSprites = new PositionedSprite[2];

	public PositionedSprite tempSprite;

	public int lastHealth;

	/**
	 * Rebuilds currentStats from the base stats plus the global equipment bonuses. Current pools
	 * (slots 0 and 2) and slot 35 are saved first and put back, so re-equipping does not refill or
	 * drain them.
	 */
	public final void applyEquipBonuses() {
		int currentHp = currentStats[0];
		int currentMp = currentStats[2];
		int mode = currentStats[35];

		// Copies all 40 base values first, which wipes earlier bonuses. This makes the method safe
		// to call again without stacking bonuses.
		for(int i = 0; i < 40; i++) {
			currentStats[i] = stats[i];
		}

		// Only the maxima get the bonus here. For example, stats[1]=100 with equipStats[1]=20
		// gives currentStats[1]=120.
		currentStats[1] += BattleData.equipStats[1];
		currentStats[3] += BattleData.equipStats[3];

		// A zero saved pool, as after initNewGame zeroes currentStats, keeps the base value copied
		// above, so a new hero starts with full pools.
		if(currentHp != 0) {
			currentStats[0] = currentHp;
		}
		if(currentMp != 0) {
			currentStats[2] = currentMp;
		}
		currentStats[35] = mode;

		// Runs once the pools are restored and before the bonuses for slots 4 to 8 are added.
		clampStats();

		currentStats[4] += BattleData.equipStats[4];
		System.out.println("Lực công kích" + currentStats[4]);

		currentStats[5] += BattleData.equipStats[5];
		currentStats[6] += BattleData.equipStats[6];
		// Slot 6 is capped at 100, so 95 plus a 10 bonus gives 100.
		if(currentStats[6] >= 100) {
			currentStats[6] = 100;
		}

		currentStats[7] += BattleData.equipStats[7];
		currentStats[8] += BattleData.equipStats[8];
	}

	public BattleScreen() {
	}

	/**
	 * Prepares the hero on entering a map. It sets physics flags, applies one gravity step, enters
	 * idle with its default animation and rebuilds the path sprites from the current position.
	 */
	public final void initialize() {
		super.initialize();
		physicsFlags |= 16777217;
		applyGravityStep();
		startAction(0, -1, true);
		initPathSprites();
		// Nulling both sprites makes paintLevelUp and paintHint create fresh ones the next time
		// they are needed.
		effectAnim = null;
		talkSprite = null;
	}

	/**
	 * Resets equipment, skills, stats and messages for a new game, then gives the starting suits
	 * and recomputes currentStats.
	 */
	public final void initNewGame() {
		equipById.clear();
		skillById.clear();
		suitSlots  = new ItemInfo[2];

		for(int i = 0; i < stats.length; i++) {
			stats[i] = 0;
		}

		// -1 marks an empty equipment slot; equipItem only unequips when the slot is not -1.
		stats[21] = -1;
		stats[22] = -1;
		stats[20] = -1;
		stats[24] = -1;
		stats[27] = -1;

		stats[31] = 1;
		stats[33] = 1;
		stats[34] = 0;

		// levelUp(1) sets up the starting level. The pending flag is then cleared so the level-up
		// effect is not painted at the start of the game.
		levelUp(1);
		levelUpPending = false;
		messages.removeAllElements();
		// Slot 37 holds the active hero index; 0 is the first hero, as isFirstHero checks.
		stats[37] = 0;
		animIndex = 0;

		// The starting suits come from row 0 of HeroTables.itemIds, columns 3 and 5.
		ItemInfo suitA = ItemInfo.create((short)2, HeroTables.itemIds[0][3]);
		suitSlots [0] = suitA;

		ItemInfo suitB = ItemInfo.create((short)2, HeroTables.itemIds[0][5]);
		suitSlots [1] = suitB;

		// Zeroing currentStats makes applyEquipBonuses take the pools from the base stats, which
		// fills them.
		for(int i = 0; i < currentStats.length; i++) {
			currentStats[i] = 0;
		}

		applyEquipBonuses();
	}

	/**
	 * Rebuilds the hero's sprite at the current pixel position and, when heroIndex differs from
	 * slot 37, swaps weapons and suit slots with the copy kept in SaveManager. Hero 0 forces
	 * animIndex 0; any other index keeps the current animIndex.
	 */
	public final void switchHero(int heroIndex, boolean playSwitchAnim) {
		if(heroIndex == 0) {
			animIndex = 0;
		}

		animation = new PositionedSprite(
				GameTables.animData[animIndex], posX >> 8, posY >> 8);
		// suitData must be reloaded because the new sprite brings its own frame set. The weapon
		// equip at the end then writes the suit layers into it again.
		suitData = animation.frameSet.load();

		if(playSwitchAnim) {
			startAction(14, -1, false);
			if(heroIndex == 0) {
				playAnim(Codes.dataTable[9][0]);
			} else {
				playAnim(Codes.dataTable[15][0]);
			}
		} else {
			startAction(0, -1, true);
		}

		ItemInfo currentWeapon = null;
		String key;
		// Takes off the current weapon, puts on the one saved for this hero and exchanges the
		// saved ids. stats[20] is assigned directly so it holds the saved id even when that id is
		// not in equipById.
		if(stats[37] != heroIndex) {
			stats[37] = (short)heroIndex;
			short savedWeapon = stats[20];
			key = savedWeapon + "";
			ItemInfo savedWeaponItem = (ItemInfo)equipById.get(key);
			unequipItemObject(savedWeaponItem);

			key = SaveManager.otherHeroWeapon + "";
			ItemInfo lastWeaponItem = (ItemInfo)equipById.get(key);
			equipItemObject(lastWeaponItem);

			stats[20] = SaveManager.otherHeroWeapon;
			SaveManager.otherHeroWeapon = savedWeapon;

			// the two heroes swap their suit slots
			ItemInfo[] temp = suitSlots ;
			suitSlots  = SaveManager.otherHeroSuitSlots;
			SaveManager.otherHeroSuitSlots = temp;
		}

		// Equipping the weapon already in slot 20 first unequips that same id and then adds it
		// back, so stats end unchanged while the suit layers are redrawn into the fresh suitData.
		key = stats[20] + "";
		currentWeapon = (ItemInfo)equipById.get(key);
		equipItemObject(currentWeapon);
	}

	/**
	 * Shares references with data rather than copying. After this call both objects change the
	 * same tables and arrays.
	 */
	public final void copyFrom(BattleScreen data) {
		equipById = data.equipById;
		skillById = data.skillById;
		suitSlots  = data.suitSlots;
		stats = data.stats;
		currentStats = data.currentStats;
		gold = data.gold;
	}

	/**
	 * Sets the action and decides physics bit 1: it is set only for actions 0, 1 and 2 while not
	 * riding, and cleared otherwise.
	 */
	public final boolean startAction(int action) {
		super.setAction(action);
		if(action != 1 && action != 0 && action != 2 || riding != null) {
			physicsFlags &= ~1;
		} else {
			physicsFlags |= 1;
		}
		defaultFlags = 1024 | 512 | 8 | 4;
		return true;
	}

	/**
	 * Starts an action and, if asked, its standard animation. frame -1 keeps the current frame.
	 * turnFlag is always cleared, so air control stays off until tryFall or the jump code sets it
	 * again.
	 */
	public final boolean startAction(int action, int frame, boolean playDefaultAnim) {
		startAction(action);
		if(action == 0) {
			chargeFrames = 0;
			charging = false;
		}
		turnFlag = false;
		if(playDefaultAnim) {
			if(frame != -1) {
				animation.setFrame(frame);
			}

			switch(action) {
				case 0:
					playAnim(Codes.dataTable[0][0]);
					break;

				case 2:
					playAnim(Codes.dataTable[2][0]);
					break;

				case 3:
					playAnim(18 + weaponType * 2);
					break;

				case 5:
					playAnim(Codes.dataTable[5][0]);
					break;

				case 6:
					playAnim(Codes.dataTable[6][1]);
					break;

				case 9:
					playAnim(Codes.dataTable[9][2]);
					break;

				case 10:
					// Heavy landing: with the default 7 tiles, a fall of more than 112 pixels
					// (28672 in 8.8) since apexY picks animation [10][1].
					if(posY - apexY > heavyLandingTiles * 16 << 8) {
						playAnim(Codes.dataTable[10][1]);
					} else {
						playAnim(Codes.dataTable[10][0]);
					}
					break;

				case 11:
					playAnim(Codes.dataTable[11][0]);
					break;

				case 12:
					playAnim(Codes.dataTable[12][0]);
					break;

				case 13:
					playAnim(Codes.dataTable[13][0]);
					break;

				case 14:
					playAnim(Codes.dataTable[9][1]);
					break;

				case 18:
					playAnim(Codes.dataTable[9][3]);
					break;

				case 19:
					playAnim(Codes.dataTable[9][0]);
					break;

				case 20:
					playAnim(Codes.dataTable[9][4]);
					break;

				case 21:
					playAnim(63);
					break;

				case 22:
					playAnim(59);
					break;

				case 23:
					playAnim(64);
					break;

				default:
					break;
			}
		}
		return true;
	}

	/**
	 * Maps "forward" or "backward" relative to facing onto an input bit. 1<<2 moves toward
	 * negative x and 1<<3 toward positive x (see updateStateMove), and the result flips when
	 * facing flag -2147483647 is set.
	 */
	public final int directionKey(boolean forward) {
		if(forward ^ hasFlag(-2147483647)) {
			return  1 << 3;
		} else {} {
			return  1 << 2;
		}
	}

	/**
	 * Same scheme for the diagonal jump inputs: forward gives 1<<6 or 1<<5 depending on facing.
	 */
	public final int jumpKey(boolean forward) {
		if(forward != hasFlag(-2147483647)) {
			return 1 << 6;
		} else {} {
			return 1 << 5;
		}
	}

	/**
	 * A hit accepted by the base class leaves the hero stunned for 12 frames.
	 */
	public final boolean attack(int power) {
		if(super.attack(power)) {
			stunTimer = 12;
			return true;
		}
		return false;
	}

	/**
	 * Handles effect codes raised by animation frames. 8 starts a shake, 9 toggles pause, 12 to 14
	 * toggle a flash mode and 15 clears the flashes. Toggles flip state, so an animation must
	 * raise the same code again to undo it.
	 */
	public static final void applyFrameEffect(int effectId) {
		switch(effectId) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 10:
			default:
				return;

			case 13:
				ScreenEffects.flashRedOnly = !ScreenEffects.flashRedOnly;
				break;

			case 12:
				ScreenEffects.flashBlackWhite = !ScreenEffects.flashBlackWhite;
				break;

			case 14:
				ScreenEffects.flashWhiteRed = !ScreenEffects.flashWhiteRed;
				break;

			case 15:
				ScreenEffects.clearFlashes();
				break;

			case 9:
				ScreenEffects.setPaused(!ScreenEffects.paused);
				break;

			case 8:
				ScreenEffects.startShake(2, 150);
				break;
		}
	}

	private void handleInput() {
		// Splits the map into cells of 240 by 320 pixels, so pixel x 500 falls in cell 2. On
		// screen 4 the cell is revealed.
		int cellX = (posX >> 8) / 240;
		int cellY = (posY >> 8) / 320;

		if(GameManager.screen == 4) {
			Board.revealCell(cellX, cellY);
		}

		// Weapon swap on input bit 256. It is not allowed while dying (4), charging (13) or
		// attacking (3).
		if(actionId != 4 &&
				Input.justPressed(256) &&
				actionId != 13 &&
				actionId != 3) {
			GameManager.resetPauseCounter();
			triedWeaponSwap = true;

			// The swap is refused with a message during actions 21 and 22. The return also skips
			// potions and the state dispatch for this frame.
			if(actionId == 13 || actionId == 3 ||
					actionId == 21 || actionId == 22) {
				addMessage(0, "Chú ý không thể hoán đổi vũ khí!", (byte)0);
				return;
			}

			// The unlocked flag marks the active slot. Its 14 bonus values are swapped for the
			// other slot's before currentStats is rebuilt. For example, an attack bonus of 10
			// replaced by 25 raises equipStats[4] by 15.
			if(BattleData.equipped[0].unlocked) {
				for(int i = 0; i < 14; i++) {
					BattleData.equipStats[i] -= BattleData.equipped[0].stats[i];
					BattleData.equipStats[i] += BattleData.equipped[1].stats[i];
				}
				GameManager.hero.applyEquipBonuses();

				weaponType = BattleData.equipped[1].itemId;
				BattleData.equipped[0].unlocked = false;
				BattleData.equipped[1].unlocked = true;

				addMessage(0, "Dùng vũ khí đánh!", (byte)0);
			} else if(BattleData.equipped[1].unlocked) {
				for(int i = 0; i < 14; i++) {
					BattleData.equipStats[i] -= BattleData.equipped[1].stats[i];
					BattleData.equipStats[i] += BattleData.equipped[0].stats[i];
				}
				GameManager.hero.applyEquipBonuses();

				weaponType = BattleData.equipped[0].itemId;
				BattleData.equipped[0].unlocked = true;
				BattleData.equipped[1].unlocked = false;

				addMessage(0, "Dùng vũ khí chém!", (byte)0);
			}

			// Returning to idle makes the next attack animation use the new weaponType.
			startAction(0, -1, true);
		}

		// Potion on input bit 1024. The bag is scanned in order and the first item with id 0, 1 or
		// 2 is used. The scan stops with a message when the first pool is already full. An empty
		// bag or one with no potion does nothing.
		if(actionId != 4 &&
				Input.justPressed(1024)) {
			GameManager.resetPauseCounter();
			triedPotion = true;

			for(int i = 0; i < BattleData.bagItems.size(); i++) {
				if(GameManager.hero.currentStats[0] ==
						GameManager.hero.currentStats[1]) {
					addMessage(0, "Điểm sinh mạng đã đầy!", (byte)0);
					break;
				}

				EquipItem item = (EquipItem)BattleData.bagItems.elementAt(i);
				if(item.itemId == 0) {
					BattleData.useItem(i);
					addMessage(0, "Sử dụng Tiểu Huyết Bình", (byte)0);
					break;
				}
				if(item.itemId == 1) {
					BattleData.useItem(i);
					addMessage(0, "Sử dụng Trung Huyết Bình", (byte)0);
					break;
				}
				if(item.itemId == 2) {
					BattleData.useItem(i);
					addMessage(0, "Sử dụng Đại Huyết Bình", (byte)0);
					break;
				}
			}
		}

		// tutorial step advances once both actions were tried
		if(triedPotion && triedWeaponSwap &&
				GameTexts.selectedIndex == 8) {
			GameTexts.selectedIndex = 9;
		}

		// The current frame's event code is applied before the state update, so effects fire even
		// in states without a handler.
		int frameEffect = frameEvent();
		applyFrameEffect(frameEffect);

		// Actions 1 and 11 have no per-frame logic; 9 and 19 share updateCrouch.
		switch(actionId) {
			case 23:
				updateStateEnd();
				break;

			case 22:
				stunTimer = 2;
				updateAwakening();
				break;

			case 21:
				stunTimer = 2;
				updateStateCharge();
				break;

			case 20:
				updateStateKill();
				break;

			case 18:
				updateCrawl();
				break;

			case 17:
				updateStateMove();
				break;

			case 0:
				updateIdle();
				break;

			case 3:
				updateAttack();
				break;

			case 13:
				stunTimer = 2;
				updateCharge();
				break;

			case 10:
				updateLanding();
				break;

			case 2:
				updateWalk();
				break;

			case 5:
				updateHurt();
				break;

			case 6:
				updateAirborne();
				break;

			case 12:
				updateCounter();
				break;

			case 1:
				break;

			case 11:
				break;

			case 4:
				updateDeath();
				break;

			case 14:
				updateTransition();
				break;

			case 9:
				updateCrouch();
				break;

			case 19:
				updateCrouch();
				break;
		}
	}

	/**
	 * Action 23, entered when the hero stops walking, plays until the 1<<2 trigger. Every one-shot
	 * animation uses that trigger to hand control back.
	 */
	private void updateStateEnd() {
		if(animation.isTriggered(1 << 2)) {
			startAction(0, -1, true);
		}
	}

	/**
	 * During the awakening action each frame tries to hit enemies. handleInput keeps stunTimer at
	 * 2 for this action.
	 */
	private void updateAwakening() {
		if(animation.isTriggered(1 << 2)) {
			startAction(0, -1, true);
		}
		attackNearbyEnemies();
	}

	/**
	 * Wind-up for the energy skill. When it ends, the hero moves into the charge action 13 with
	 * animation 19+2w, and charging stays true until the charge ends.
	 */
	private void updateStateCharge() {
		if(animation.isTriggered(1 << 2)) {
			charging = true;
			startAction(13);
			playAnim(19 + weaponType * 2);
		}
	}

	/**
	 * Action 20 ends in the crouch state 19.
	 */
	private void updateStateKill() {
		if(animation.isTriggered(1 << 2)) {
			startAction(19, -1, true);
		}
	}

	/**
	 * Action 18 (crawl). Falling and crouch attacks take priority. Releasing forward after more
	 * than 8 frames plays the crouch animation; a quicker release drops straight into state 19.
	 */
	private void updateCrawl() {
		moveTimer++;
		int crawlAnim = Codes.dataTable[9][3];
		int crouchAnim = Codes.dataTable[9][0];

		if(tryFall()) {
		} else if (tryCrouchAttack()) {
		} else if (animId == crawlAnim) {
			if(!Input.isHeld(directionKey(true))) {
				if(moveTimer > 8) {
					moveTimer = 0;
					playAnim(crouchAnim);
				} else {
					startAction(19, -1, true);
				}
			} else {
				tryStandUp();
			}
		} else if (animId == crouchAnim) {
			if(!tryTurnAround()) {
				if(animation.isTriggered(1 << 2)) {
					startAction(19, -1, true);
				}
			} else {
				startAction(19, -1, true);
			}
		}
	}

	/**
	 * Either a fresh press or a held input 16384 starts the crouch attack animation 43 in state
	 * 19.
	 */
	private boolean tryCrouchAttack() {
		if(Input.justPressed(16384) || Input.isHeld(16384)) {
			GameManager.resetPauseCounter();
			startAction(19);
			playAnim(43);
			return true;
		}
		return false;
	}

	/**
	 * Only the death animation's end counts; other animations ending during action 4 do not set
	 * deathFinished.
	 */
	private void updateDeath() {
		if(animId == Codes.dataTable[4][0] &&
				animation.isTriggered(1 << 2)) {
			deathFinished = true;
		}
	}

	/**
	 * Free movement for action 17: 5 pixels per frame in 8.8 (1280) on each axis. Later checks
	 * win, so holding both vertical keys moves down.
	 */
	private void updateStateMove() {
		tryTurnAround();
		velX = 0;
		velY = 0;
		if(Input.isHeld(1)) {
			velY = -5 * 256;
		}
		if(Input.isHeld(1 << 1)) {
			velY = 5 * 256;
		}
		if(Input.isHeld(1 << 2)) {
			velX = -5 * 256;
		}
		if(Input.isHeld(1 << 3)) {
			velX = 5 * 256;
		}
	}

	/**
	 * Starts walking on the forward key. For tutorial step 0, the facing decides which of the two
	 * walk flags is set, and step 1 begins once both directions were walked.
	 */
	private boolean tryWalk() {
		if(!Input.isHeld(directionKey(true)) &&
				!Input.justPressed(directionKey(true))) {
			return false;
		}
		if(directionKey(false) == (1 << 3) &&
				GameTexts.selectedIndex == 0) {
			walkedLeft = true;
		} else if (directionKey(false) == (1 << 2) &&
				GameTexts.selectedIndex == 0) {
			walkedRight = true;
		}
		if(walkedLeft && walkedRight) {
			GameTexts.selectedIndex = 1;
			walkedLeft = false;
			walkedRight = false;
		}
		startAction(2, -1, true);
		return true;
	}

	/**
	 * The backward key mirrors the hero and reports true, which callers use to cancel or replace
	 * their own transition.
	 */
	private boolean tryTurnAround() {
		if(!Input.isHeld(directionKey(false)) &&
				!Input.justPressed(directionKey(false))) {
			return false;
		}
		mirrorX();
		return true;
	}

	/**
	 * Input bit 1 jumps straight up with the default jump animation. A forward diagonal jumps with
	 * animation [6][3]. A backward diagonal mirrors first, so that jump also goes forward.
	 */
	private void tryJump() {
		if(Input.justPressed(1) || Input.isHeld(1)) {
			jumpedUp = true;
			startAction(6, -1, true);
			return;
		} else if (Input.justPressed(jumpKey(true)) ||
				Input.isHeld(jumpKey(true))) {
			if(jumpKey(true) == (1 << 5)) {
				sideJumpedLeft = true;
			} else {
				sideJumpedRight = true;
			}
			startAction(6, -1, false);
			playAnim(Codes.dataTable[6][3]);
		} else if (Input.justPressed(jumpKey(false)) ||
				Input.isHeld(jumpKey(false))) {
			if(jumpKey(false) == (1 << 5)) {
				sideJumpedLeft = true;
			} else {
				sideJumpedRight = true;
			}
			mirrorX();
			startAction(6, -1, false);
			playAnim(Codes.dataTable[6][3]);
		}
		// A straight jump returns before this check, so only diagonal jumps in both directions
		// advance tutorial step 2.
		if(sideJumpedRight && sideJumpedLeft &&
				GameTexts.selectedIndex == 2) {
			GameTexts.selectedIndex = 3;
			sideJumpedRight = false;
			sideJumpedLeft = false;
		}
	}

	/**
	 * Input bit 2 starts crouch action 9 and records the crouch for the stand-up tutorial step.
	 */
	private boolean tryCrouch() {
		if(Input.justPressed(2) ||
				Input.isHeld(2)) {
			crouched = true;
			startAction(9, -1, true);
			return true;
		}
		return false;
	}

	/**
	 * With no floor contact the hero enters the air state with the fall animation. turnFlag is set
	 * before the one-argument startAction, which leaves it alone, so air control is active.
	 */
	private boolean tryFall() {
		if(touchedFloor) {} else {
			turnFlag = true;
			startAction(6);
			playAnim(Codes.dataTable[6][2]);
			return true;
		}
		// Finds the tile under the hero's feet: one pixel below posY, in 16-pixel tiles.
		int tileX = (posX >> 8) / 16;
		int tileY = ((posY >> 8) + 1) / 16;
		// tile 17 can be dropped through by pressing down
		if((actionId == 19 || actionId == 9) &&
				MapRenderer.tileMap.getTile(tileX, tileY) == 17 &&
				Input.justPressed(2)) {
			// The hero drops one whole tile (16 pixels, 4096 in 8.8) so the next floor test does
			// not land it back on the same tile.
			blocked = false;
			posY += 256 * 16;
			turnFlag = true;
			startAction(6);
			playAnim(Codes.dataTable[6][2]);
			return true;
		}
		return false;
	}

	/**
	 * Draws the overlay with fixed direction 1 and advances it once per paint, so its speed
	 * follows the paint rate.
	 */
	private void drawEffect(Graphics g) {
		if(overlaySprite != null) {
			overlaySprite.setPosition(posX >> 8, posY >> 8);
			overlaySprite.direction = 1;
			overlaySprite.drawClipped(g, null);
			overlaySprite.advanceFrame();
			if(overlaySprite.isTriggered(1 << 2)) {
				overlaySprite.dispose();
				overlaySprite = null;
			}
		}
	}

	/**
	 * Awakening on input bit 2048. It is only available when warnLevel equals the hero's actor
	 * field 16403. Using it spends warnLevel back to 0; otherwise a message is shown.
	 */
	private boolean tryAwakening() {
		if(Input.justPressed(2048)) {
			GameManager.resetPauseCounter();
			boolean canUse = false;
			if(GameManager.warnLevel == GameManager.hero.getActorField(16403)) {
				canUse = true;
			}
			if(canUse) {
				GameManager.warnLevel = 0;
				stunTimer = 18;
				startAction(22);
				playAnim(59);
				return true;
			} else {
				addMessage(
						0,
						"Chưa sử dụng được chiêu Giác ngộ!",
						(byte)0);
			}
			return false;
		}
		return false;
	}

	/**
	 * Energy skill on input bit 512. Each use costs one starLevel and adds one warnLevel up to the
	 * 16403 cap. For example, with a cap of 3, three energy skills unlock awakening.
	 */
	private boolean tryEnergySkill() {
		if(Input.justPressed(512)) {
			GameManager.resetPauseCounter();
			chargeFrames =  0;
			charging = false;
			if(GameManager.starLevel <= 0) {
				addMessage(
						0,
						"Điểm kỹ năng chưa đủ!",
						(byte)0);
				return false;
			}
			GameManager.starLevel--;
			GameManager.warnLevel++;
			if(GameManager.warnLevel > GameManager.hero.getActorField(16403)) {
				GameManager.warnLevel = GameManager.hero.getActorField(16403);
			}
			startAction(21);
			playAnim(63);
			energySkillUsed = true;
			return true;
		}
		return false;
	}

	/**
	 * Idle state. Each try* helper runs in priority order and returns once one of them changes
	 * state.
	 */
	private void updateIdle() {
		int idleAnim = Codes.dataTable[0][0];
		if(tryFall()) {
			return;
		}
		if(tryEnergySkill()) {
			return;
		}
		if(tryAwakening()) {
			return;
		}
		if(tryStopWalking()) {
			return;
		}
		if(tryHeavyAttack()) {
			return;
		}
		// Jump and walk are only tried while the plain idle animation plays. Both can fire in one
		// frame, and tryWalk runs second, so with forward held its walk action is the one left in
		// place.
		if(animId == idleAnim && !tryTurnAround() && !tryCrouch()) {
			tryJump();
			tryWalk();
		}
		// Hero switching needs game flag 22 and input 1<<4. The transition animation runs first,
		// and updateTransition performs the switch when it ends.
		if(GameData.flags[22] == 1 && Input.justPressed(1 << 4)) {
			if(GameManager.canSwitchHero((byte)1)) {
				startAction(14, -1, true);
				playAnim(Codes.dataTable[14][0]);
				return;
			}
			addMessage(
					0,
					"Không thể chuyển đổi các nhân vật chính",
					(byte)1);
		}
	}

	/**
	 * Releasing forward starts the stop animation (action 23) with a 4-frame stun.
	 */
	private boolean tryStopWalking() {
		if(Input.justReleased(directionKey(true))) {
			stunTimer = 4;
			startAction(23, -1, true);
			return true;
		}
		return false;
	}

	/**
	 * Drives action 14 through its animation chain. The switch-out animation ends in switchHero to
	 * the other hero (index 1 becomes (1+1)%2 = 0). The switch-in animation [15][0] ends in idle,
	 * and [9][0] plays [9][1] before idle.
	 */
	private void updateTransition() {
		MapRenderer.ready = true;
		FighterAi.paused = false;
		boolean endAnim = animation.isTriggered(1 << 2);
		if(animId == Codes.dataTable[14][0]) {
			if(endAnim) {
				switchHero((stats[37] + 1) % 2, true);
			}
		} else if (animId == Codes.dataTable[15][0]) {
			if(endAnim) {
				startAction(0, -1, true);
			}
		} else if (animId == Codes.dataTable[9][0]) {
			if(endAnim) {
				playAnim(Codes.dataTable[9][1]);
			}
		} else if (animId == Codes.dataTable[9][1]) {
			if(endAnim) {
				startAction(0, -1, true);
			}
		}
	}

	/**
	 * Walk state, with the same priorities as idle. Releasing forward after more than 8 frames
	 * plays the walk-end animation; a quicker release returns to idle at once.
	 */
	private void updateWalk() {
		moveTimer++;
		int walkAnim = Codes.dataTable[2][0];
		int walkEnd = Codes.dataTable[2][1];
		if(tryFall()) {
		} else if(tryEnergySkill()) {
		} else if(tryAwakening()) {
		} else if(tryHeavyAttack()) {
		} else if(tryCrouch()) {
		} else if(animId == walkAnim) {
			if(!Input.isHeld(directionKey(true))) {
				if(moveTimer > 8) {
					moveTimer = 0;
					playAnim(walkEnd);
				} else {
					startAction(0, -1, true);
				}
			} else {
				tryJump();
			}
		} else if (animId == walkEnd) {
			if(!tryTurnAround()) {
				if(animation.isTriggered(1 << 2)) {
					startAction(0, -1, true);
				}
			} else {
				startAction(0, -1, true);
			}
		}
	}

	/**
	 * Stands up on a fresh input bit 1 and may advance tutorial step 4. Input.clear() stops the
	 * same press from also being read as a jump later in the frame.
	 */
	private boolean tryStandUp() {
		if(Input.justPressed(1)) {
			stoodUp = true;
			standUp();
			if(stoodUp &&
					crouched &&
					GameTexts.selectedIndex == 4) {
				stoodUp = false;
				crouched = false;
				GameTexts.selectedIndex = 5;
			}
			Input.clear();
			return true;
		}
		return false;
	}

	/**
	 * Crouch states 9 and 19 choose their sub-state from the current animation among the six
	 * crouch entries of dataTable row 9.
	 */
	private void updateCrouch() {
		int crouchAnim = Codes.dataTable[9][0];
		int standUpAnim = Codes.dataTable[9][1];
		int crouchDownAnim = Codes.dataTable[9][2];
		int crawlAnim = Codes.dataTable[9][3];
		int crouchHurtAnim = Codes.dataTable[9][4];
		int crouchAttackAnim = Codes.dataTable[9][5];

		if (tryFall()) {
		} else if (tryStandUp()) {
		} else if (animId == crouchDownAnim) {
			if (animation.isTriggered(1 << 2)) {
				playAnim(crouchAnim);
			}
		} else if (animId == standUpAnim) {
			if (animation.isTriggered(1 << 2)) {
				startAction(0, -1, true);
			}
		} else if(animId == crouchAnim) {
			// A crouch attack animation starts here, but the stand-up and crawl checks below still
			// run in the same frame and can replace it.
			if(Input.justPressed(16384) ||
					Input.isHeld(16384)) {
				GameManager.resetPauseCounter();
				playAnim(crouchAttackAnim + weaponType);
			}
			if(tryStandUp()) {
			} else if (Input.justPressed(directionKey(true))) {
				playAnim(crawlAnim);
			} else if (Input.justPressed(directionKey(false)) ||
					Input.isHeld(directionKey(false))) {
				mirrorX();
				playAnim(crawlAnim);
			}
		} else if (animId == crawlAnim) {
			if(animation.isTriggered(1 << 2)) {
				playAnim(crouchAnim);
			}
		} else if (animId == crouchHurtAnim) {
			if(animation.isTriggered(1 << 2)) {
				playAnim(crouchAnim);
			}
		} else if (animId >= crouchAttackAnim && animId <= crouchAttackAnim + 7) {
			if(animation.isTriggered(1 << 2)) {
				playAnim(crouchAnim);
			}
			// Ranged weapons (types 2 and 3) fire one projectile when a frame ends, from the
			// attack box corner and using attack slot 4. Other weapons strike enemies directly.
			if(weaponType >= 2 && weaponType <= 3) {
				if(isFrameEnd()) {
					getBoxInto(2, boxA);
					Effects.spawn(boxA [0] << 8,
							boxA [1] << 8,
							frameEvent(),
							facingSign(),
							currentStats[4]);
				}
			} else {
				attackNearbyEnemies();
			}
		}
	}

	/**
	 * Ground attack on input 16384. The animation 18+2w is chosen by weaponType, so weaponType 1
	 * plays 20.
	 */
	private boolean tryHeavyAttack() {
		if(!Input.justPressed(16384) &&
				!Input.isHeld(16384)) {
			return false;
		}
		GameManager.resetPauseCounter();
		startAction(3);
		playAnim(18 + weaponType * 2);
		return true;
	}

	/**
	 * Attack state: falling and energy skills can interrupt it. Holding attack when the animation
	 * ends starts it again, which gives a continuous attack loop.
	 */
	private void updateAttack() {
		if(tryFall()) {
			return;
		}
		if(tryEnergySkill()) {
			return;
		}
		if(animation.isTriggered(1 << 2)) {
			if(Input.isHeld(16384)) {
				startAction(3, -1, true);
			} else {
				startAction(0, -1, true);
				removeFlag(1 << 30 | 1 << 16);
			}
		}
		// Hit handling matches the crouch attack: projectiles for weapon types 2 and 3, direct
		// hits for the rest.
		if(weaponType >= 2 && weaponType <= 3) {
			if(isFrameEnd()) {
				getBoxInto(2, boxA);
				Effects.spawn(boxA [0] << 8,
						boxA [1] << 8,
						frameEvent(),
						facingSign(),
						currentStats[4]);
			}
		} else {
			attackNearbyEnemies();
		}
	}

	/**
	 * Charge state (action 13). When its animation ends, the charge counters and the stun are
	 * cleared and the hero returns to idle; turning is still allowed while charging.
	 */
	private void updateCharge() {
		if(tryFall()) {
			return;
		}
		if(tryEnergySkill()) {
			return;
		}
		chargeFrames++;
		if(animation.isTriggered(1 << 2)) {
			chargeFrames = 0;
			charging = false;
			startAction(0, -1, true);
			stunTimer = 0;
		}
		tryTurnAround();
		if(weaponType >= 2 && weaponType <= 3) {
			if(isFrameEnd()) {
				getBoxInto(2, boxA);
				// charged shots deal 1.5x attack plus the bonus percentage
				int damage = GameManager.hero.currentStats[4] * 3 / 2 * (100 + BattleData.equipStats[9]) / 100;
				// Example: attack 40 with bonus 20 gives 40*3/2 = 60, then 60*120/100 = 72. The
				// integer steps run left to right, so the halving truncates first.
				Effects.spawn(boxA [0] << 8,
						boxA [1] << 8,
						frameEvent(),
						facingSign(),
						damage);
			}
		} else {
			attackNearbyEnemies();
		}
		// The tutorial's energy-skill step advances on the first charge frame after an energy
		// skill was used.
		if(energySkillUsed && GameTexts.selectedIndex == 6) {
			GameTexts.selectedIndex = 7;
			energySkillUsed = false;
		}
	}

	/**
	 * Knockback: the frame motion is applied until the hurt animation ends, then the hero returns
	 * to idle.
	 */
	private void updateHurt() {
		applyMotion();
		if(animation.isTriggered(1 << 2)) {
			startAction(0, -1, true);
		}
	}

	/**
	 * Reacts once to a pending hit flag: death at zero HP, only an animation change while airborne
	 * or crouching, otherwise the hurt action with a 19-frame stun. The flag is cleared at the
	 * end, so the same hit is not handled again.
	 */
	public final void handleHurt() {
		if(hasFlag(1 << 30 |
				1 << 20)) {} else return;
		GameManager.resetPauseCounter();
		if(currentStats[0] <= 0) {
			startAction(4);
			playAnim(Codes.dataTable[4][0]);
		} else if (actionId == 6) {
			playAnim(Codes.dataTable[6][9]);
		} else if (actionId == 9 ||
				actionId == 19 ||
				actionId == 18) {
			playAnim(Codes.dataTable[9][4]);
		} else {
			startAction(5, -1, true);
			stunTimer = 19;
		}
		removeFlag(1 << 30 |
				1 << 20);
	}

	/**
	 * Gravity speeds up by 256 per frame while falling, until accY reaches 768. For the first
	 * 4*slowFactor frames of a rise, holding the jump input pushes the hero up a further 256 per
	 * frame. Releasing it adds half of accY, which cuts the jump short.
	 */
	private void updateJumpRise() {
		if(velY > 0) {
			accY = accY == 768 ? 768 : accY + 256;
		}
		if(velY <= 0) {
			if(moveTimer < 4 * SpriteBase.slowFactor()) {
				if(animId == Codes.dataTable[6][1]) {
					if(Input.isHeld(1)) {
						velY -= 256;
					} else velY += accY >> 1;
				} else if (animId == Codes.dataTable[6][3]) {
					if(Input.isHeld(jumpKey(true)) ||
							(Input.isHeld(directionKey(true)) &&
									Input.isHeld(1))) {
						velY -= 256;
					} else velY += accY >> 1;
				}
			}
		}
	}

	/**
	 * Air moves for the first hero only, once per airborne stretch. Input 1 gives a double jump,
	 * and a diagonal gives the air dash [6][5]. Each spawns the actor from field 16399 playing
	 * animation 14 at the hero's position.
	 */
	private void updateAirJump() {
		if(Input.justPressed(1) && isFirstHero() && !airMoveUsed) {
			airMoveUsed = true;
			doubleJumped = true;
			startAction(6, -1, false);
			playAnim(Codes.dataTable[6][6]);
			Actor act = Actor.spawnActor(getActorField(16399), posX, posY, true);
			act.playAnim(14);

			if(jumpedUp &&
					doubleJumped &&
					GameTexts.selectedIndex == 1) {
				GameTexts.selectedIndex = 2;
				jumpedUp = false;
				doubleJumped = false;
			}
		}
		else if(!airMoveUsed && turnFlag) {
			// Dashes are only possible while turnFlag marks active air control. A backward dash
			// mirrors after starting, so the hero ends up facing the way it dashes.
			if(Input.justPressed(jumpKey(true)) && isFirstHero()) {
				airMoveUsed = true;
				startAction(6, -1, false);
				playAnim(Codes.dataTable[6][5]);
				Actor act = Actor.spawnActor(getActorField(16399), posX, posY, true);
				act.playAnim(14);
			}
			else if(Input.justPressed(jumpKey(false)) && isFirstHero()) {
				airMoveUsed = true;
				startAction(6, -1, false);
				playAnim(Codes.dataTable[6][5]);
				Actor act = Actor.spawnActor(getActorField(16399), posX, posY, true);
				act.playAnim(14);

				mirrorX();
			}
		}
	}

	/**
	 * Slot 37 holds the active hero; 0 is the first hero.
	 */
	public final boolean isFirstHero() {
		if(stats[37] == 0) return true;
		return false;
	}

	/**
	 * Allowed only when not already in air attack animations 34 to 41. The non-short-circuit |
	 * gives the same result as ||. It starts animation 34+w and clears a hit flag.
	 */
	private boolean tryAirAttack() {
		if(((animId < 34) | (animId > 41)) &&
				Input.justPressed(16384)) {
			GameManager.resetPauseCounter();
			removeFlag(1 << 30 |
					1 << 22);
			playAnim(34 + weaponType);
			return true;
		}
		return false;
	}

	/**
	 * Air drift: forward sets 2048 (8 pixels per frame) toward the facing side. Turning is blocked
	 * during animation [3][3].
	 */
	private void updateDrift() {
		int noTurnAnim = Codes.dataTable[3][3];
		if(Input.justPressed(directionKey(false)) &&
				animId != noTurnAnim) {
			mirrorX();
		}
		if(Input.justPressed(directionKey(true)) ||
				Input.isHeld(directionKey(true))) {
			// facingSign gives the direction, so the speed has no sign of its own to track.
			velX = facingSign() * 2048;
		}
	}

	/**
	 * Air state (action 6). updateAirControl handles landing and air input. The animation branches
	 * below move rising animations to falling ones once velY is no longer negative, and run air
	 * attacks and air hurt.
	 */
	private void updateAirborne() {
		int jumpAnim = Codes.dataTable[6][1];
		int fallAnim = Codes.dataTable[6][2];
		int sideJumpAnim = Codes.dataTable[6][3];
		int doubleJumpAnim = Codes.dataTable[6][6];
		int fallAfterMoveAnim = Codes.dataTable[6][4];
		int airSideJumpAnim = Codes.dataTable[6][5];
		int airHurtAnim = Codes.dataTable[6][9];

		if(updateAirControl()) {}
		else if (animId == jumpAnim) {
			if(animId != Codes.dataTable[6][0]) {
				turnFlag = true;
			}
			if(velY >= 0) {
				removeFlag(1 << 30 |
						1 << 22);
				playAnim(fallAnim);
			}
		} else if (animId == sideJumpAnim ||
				animId == doubleJumpAnim ||
				animId == airSideJumpAnim) {
			if(animId != Codes.dataTable[6][0]) {
				turnFlag = true;
			}
			if(velY >= 0) {
				removeFlag(1 << 30 |
						1 << 22);
				animation.clearFlag(1 << 3);
				playAnim(fallAfterMoveAnim);
			}
		} else if (animId >= 34 && animId <= 41) {
			// During an air attack the hero stops moving and gravity stops growing. The fall
			// motion resumes when the animation ends and loadFrameMotion is applied.
			accY = 0;
			velX = 0;
			accX = 0;
			if(weaponType >= 2 && weaponType <= 3) {
				if(isFrameEnd()) {
					getBoxInto(2, boxA);
					Effects.spawn(boxA [0] << 8,
							boxA [1] << 8,
							frameEvent(),
							facingSign(),
							currentStats[4]);
				}
			} else {
				attackNearbyEnemies();
			}
			if(animation.isTriggered(1 << 2)) {
				removeFlag(1 << 30 |
						1 << 22);
				playAnim(fallAnim);
				loadFrameMotion();
			}
		} else if (animId == airHurtAnim) {
			// Air hurt: the hurt motion is applied without horizontal drift. When it ends tryFall
			// restores the fall animation, and tryLand can end the air state at any frame.
			velX = 0;
			applyMotion();
			velX = 0;
			if(animation.isTriggered(1 << 2)) {
				tryFall();
			}
			tryLand();
		}
	}

	/**
	 * On floor contact, clears the air-move limit and turnFlag. A landing speed above 46*256 =
	 * 11776 plays the heavy landing action 10; slower landings return to idle.
	 */
	private boolean tryLand() {
		if(touchedFloor) {
			airMoveUsed = false;
			turnFlag = false;
			if(velY > 46 * 256) {
				startAction(10, -1, true);
			} else {
				startAction(0, -1, true);
			}
			return true;
		}
		return false;
	}

	/**
	 * Runs only while turnFlag is set and returns true only when the hero lands. Air attack, air
	 * jump, drift and rise control are otherwise tried in that order.
	 */
	private boolean updateAirControl() {
		if(turnFlag) {} else return false;
		if(tryLand()) return true;
		if(tryAirAttack()) {} else {
			updateAirJump();
			updateDrift();
			updateJumpRise();
		}
		// Hitting a ceiling while rising stops the rise at once.
		if(velY <= 0 &&
				touchedCeiling) {
			velY = 0;
		}
		return false;
	}

	/**
	 * After landing, the hero can turn and go straight into a walk; otherwise it returns to idle.
	 */
	private void updateLanding() {
		if(animation.isTriggered(1 << 2)) {
			tryTurnAround();
			if(!tryWalk()) {
				startAction(0, -1, true);
			}
		}
	}

	/**
	 * Counter window: attack pressed within the first third of the current animation chains into a
	 * normal attack. For example, a 30-frame animation accepts it up to elapsed 10; Input.clear()
	 * keeps the press from repeating.
	 */
	private void updateCounter() {
		int attackAnim = 18 + weaponType * 2;
		int counterAnim = Codes.dataTable[12][0];
		boolean firePressed = false;
		if(Input.justPressed(16384) ||
				Input.isHeld(16384)) {
			firePressed = true;
		}
		// a counter can only be chained during the first third of the animation
		if(firePressed &&
				animation.elapsed <= animation.getActionLength(animId) * 1 / 3) {
			GameManager.resetPauseCounter();
			startAction(3);
			playAnim(attackAnim);
			Input.clear();
		}
		if((animId == attackAnim ||
				animId == counterAnim) &&
				animation.isTriggered(1 << 2)) {
			startAction(0, -1, true);
		}
	}

	/**
	 * Direct hits using attack box 2. An empty box (zero width or height) never hits, and hits
	 * land only on a frame's last tick, so a swing strikes at most once per frame shown.
	 */
	private void attackNearbyEnemies() {
		getBoxInto(2, boxA);
		if(boxA [0] == boxA [2] ||
				boxA [1] == boxA [3]) {

		} else if (!isFrameEnd()) {} else {
			Actor act = null;
			// Walks the active-actor linked list from activeHead through actorNext until -1.
			for(int i = GameManager.activeHead;
					i != -1;
					i = GameManager.actorNext[i]) {
				act = GameManager.actors[i];
				// Actors with AI ids 9, 503, 507 and 508 get a hit effect and the hit flag. Id 507
				// reacts in any animation; the others only while in animation 0.
				if(GameTables.classAiId[act.classId] == 9 ||
						GameTables.classAiId[act.classId] == 503 ||
						GameTables.classAiId[act.classId] == 507 ||
						GameTables.classAiId[act.classId] == 508) {
					Actor effect = null;
					if(GameTables.classAiId[act.classId] == 507) {
						if(canAttack(act)) {
							SkillManager.tryCastSkill();
							effect = Actor.spawnActor(
									getActorField(16399),
									boxA [0] + boxA [2] << 7,
									boxA [3] + boxA [1] << 7,
									false);
							effect.playAnim(0);
							act.addFlag(1 << 30 | 1 << 20);
						}
					}
					if(act.animId == 0) {
						if(canAttack(act)) {
							if(GameTables.classAiId[act.classId] == 503 ||
									GameTables.classAiId[act.classId] == 508 ||
									GameTables.classAiId[act.classId] == 9) {
								effect = Actor.spawnActor(
										getActorField(16399),
										boxA [0] + boxA [2] << 7,
										boxA [3] + boxA [1] << 7,
										false);
								effect.playAnim(0);
							}
							act.addFlag(1 << 30 | 1 << 20);
						}
					}
				}

				// Regular damage needs class flag bit 1, HP above 0, no stun, flag mask
				// -2147483640 and a successful canAttack.
				if((GameTables.classFlags[act.classId]&1) == 0 ||
						act.stats[0] <= 0 ||
						act.stunTimer > 0) {
					continue;
				}
				if(!act.hasFlag(-2147483640)) {
					continue;
				}

				if(!canAttack(act)) {
					continue;
				}

				// The active weapon's id is compared with the target's statBonus[8]. Id 0 to 3
				// against 1, or id 4 to 7 against 0, sets statBonus[6] to 0; anything else sets it
				// to 1. Awakening (action 22) always forces 1.
				int weaponId = 0;
				if(BattleData.equipped[0].unlocked) {
					weaponId = BattleData.equipped[0].itemId;
				} else if (BattleData.equipped[1].unlocked) {
					weaponId = BattleData.equipped[1].itemId;
				}
				if(act.statBonus[8] == 1 && weaponId <= 3) {
					act.statBonus[6] = 0;
				} else if (act.statBonus[8] == 0 &&
						weaponId <= 7 &&
						weaponId >= 4) {
					act.statBonus[6] = 0;
				} else {
					act.statBonus[6] = 1;
				}

				if(GameManager.hero.actionId == 22) {
					act.statBonus[6] = 1;
				}

				SkillManager.tryCastSkill();

				addFlag(1 << 30 | 1 << 16);
				syncFrame();
				act.addFlag(1 << 30 | 1 << 23);
				// rollDamage reports a full hit. A full hit spawns its effect at the screen centre
				// (camera plus 120, 160) and plays animation 8 or 9 at random. Other hits appear
				// at the target centre with animation 0 or 1.
				boolean full = act.rollDamage(this);
				act.getBoxInto(1, boxA);
				Actor hit = null;

				if(getActorField(16399) >= 0) {
					if(full) {
						hit = Actor.spawnActor(
								getActorField(16399),
								CameraController.cameraX + 120 << 8,
								CameraController.cameraY + 160 << 8,
								false);
					} else {
						hit = Actor.spawnActor(
								getActorField(16399),
								boxA [0] + boxA [2] << 7,
								boxA [3] + boxA [1] << 7,
								false);
					}
				}

				if(hit != null) {
					hit.moveSpeed = 100;
					if(!full) {
						if(act.hasCommand) {
							hit.playAnim(0);
						} else if (act.statBonus[6] == 1) {
							hit.playAnim(0);
						} else {
							hit.playAnim(1);
						}
					} else {
						hit.playAnim(ArrayIo.randomRange(8, 9));
					}
				}

				// Stun and poison from the last skill cast only affect targets without hasCommand.
				// Each sets a frame counter, a visible effect and a status flag.
				if(SkillManager.stunTicks > 0 &&
						!act.hasCommand) {
					act.showEffect(2, SkillManager.stunTicks);
					act.stunFrames = SkillManager.stunTicks;
					act.playAnim(24);
					act.addFlag(1 << 30 | 1 << 24);
				}

				if(SkillManager.poisonTicks > 0 &&
						!act.hasCommand) {
					act.showEffect(1, SkillManager.poisonTicks);
					act.burnFrames = SkillManager.poisonTicks;
					act.setAction(0);
					act.addFlag(1 << 30 | 1 << 25);
				}
			}
		}
	}

	/**
	 * Checks each active actor whose class has flag 1<<5 against the hero. updateRiding runs when
	 * hitsTarget reports contact with an actor other than the hero.
	 */
	public final void checkCollisions() {
		for(int i = GameManager.activeHead;
				i != -1;
				i = GameManager.actorNext[i]) {
			Actor act = GameManager.actors[i];
			if(act.hasClassFlag(1 << 5)) {
				if(ownerIndex != 0) {
					velX += ownerIndex;
				}
				if(act != this && hitsTarget(act)) {
					updateRiding();
					if(ownerIndex != 0) {
						velX -= ownerIndex;
					}
				}
			}
		}
	}

	/**
	 * Manages riding on platforms by AI id. If already riding act, the hero is detached (returning
	 * false) once their boxes stop overlapping. Otherwise the hero attaches when collisionSides
	 * reports a matching side. Every other path returns true.
	 */
	public final boolean hitsTarget(Actor act) {
		short targetClass = GameTables.classAiId[act.classId];
		switch(targetClass) {
			case 400:
			case 107:
			case 99:
				if(riding == act &&
						riding != null) {
					riding.getBoxInto(1, boxA);
					getBoxInto(1, boxB);

					if(riding == act &&
							!ArrayIo.boxesOverlap(boxA, boxB)) {
						collideMask = 0;
						riding = null;
						return false;
					}
				} else {
					// Ids 400, 107 and 99 test all four sides but only attach on sides 4 or 8.
					int sides = collisionSides(act, 1 | 2 | 4 | 8);
					if((sides & (4 | 8)) != 0) {
						collideMask = sides;
						riding = act;
						return true;
					}
				}
				return true;
			case 213:
			case 214:
			case 500:
			case 502:
			case 504:
			case 505:
				if(riding == act &&
						riding != null) {
					riding.getBoxInto(1, boxA);
					getBoxInto(1, boxB);
					if(riding == act &&
							!ArrayIo.boxesOverlap(boxA, boxB)) {
						collideMask = 0;
						riding = null;
						return false;
					}
				} else {
					// These ids attach only on side 2.
					int sides = collisionSides(act, 2);
					if((sides & 2) != 0) {
						collideMask = sides;
						riding = act;
						return true;
					}
				}
				return true;
			case 501:
				if(riding == act &&
						riding != null) {
					riding.getBoxInto(1, boxA);
					getBoxInto(1, boxB);
					if(!ArrayIo.boxesOverlap(boxA, boxB)) {
						collideMask = 0;
						riding = null;
						return false;
					}
				} else {
					// Id 501 tests sides 2, 4 and 8 and attaches on any reported side.
					int sides = collisionSides(act, 2 | 4 | 8);
					if((sides & (1 | 2 | 4 | 8)) != 0) {
						collideMask = sides;
						riding = act;
						return true;
					}
				}
				return true;
			case 9:
				if(riding == act &&
						riding != null) {
					riding.getBoxInto(1, boxA);
					getBoxInto(1, boxB);
					if(!ArrayIo.boxesOverlap(boxA, boxB)) {
						collideMask = 0;
						riding = null;
						return false;
					}
				} else {
					// Id 9 tests and accepts all four sides.
					int sides = collisionSides(act, 1 | 2 | 4 | 8);
					if((sides & (1 | 2 | 4 | 8)) != 0) {
						collideMask = sides;
						riding = act;
						return true;
					}
				}
				return true;
			default:
				return true;
		}
	}

	/**
	 * Always false, so update() never takes the early return.
	 */
	private boolean canActNone() {
		return false;
	}

	/**
	 * Frame order: clear the per-frame flags, run the base update, then spikes, level-up, damage,
	 * input and motion. Screens 2 and 23 return false before motion is applied. updateLevelFlag
	 * runs even when the base update reports nothing.
	 */
	public final boolean update() {
		deathFinished = false;
		MapRenderer.ready = true;
		FighterAi.paused = false;
		if(canActNone()) {
			return true;
		}

		if(super.update()) {
			// Touching spikes starts death with animation 57, unless the hero is already dying.
			if(touchedSpike) {
				if(actionId != 4) {
					startAction(4, -1, true);
					playAnim(57);
				}
			}
			// Level-up captures the stats before and after for the shop screen. It then switches
			// to screen 20 and refills both pools, with slot 35 cleared.
			if(canLevelUp()) {
				ShopMenu.captureLevelStats(false);
				levelUp(stats[19] + 1);
				GameManager.hero.applyEquipBonuses();
				ShopMenu.captureLevelStats(true);
				GameManager.switchScreen(20);
				ShopMenu.openScreen(20);
				currentStats[35] = 0;
				currentStats[0] = currentStats[1];
				currentStats[2] = currentStats[3];
			}
			handleHurt();
			handleInput();

			switch(GameManager.screen) {
				case 2:
					return false;
				case 23:
					return false;
			}

			applyMotion();
			if(CameraController.clampToMap) {
				clampToBounds(CameraController.mapBounds);
			}
		}
		updateLevelFlag();
		return true;
	}

	/**
	 * Draws in layers: messages 48 pixels above the hero, then popups, the level-up effect, the
	 * body with its suit layers, the overlay, the hint and the scene skill sprite.
	 */
	public final void paint(Graphics g) {
		if(animation == null) {
			return;
		}

		paintMessages(g, (posX >> 8) - CameraController.cameraX, (posY >> 8) - CameraController.cameraY - 48);
		paintPopup(g);
		paintLevelUp(g);
		animation.setPosition(posX >> 8, posY >> 8);
		animation.drawClipped(g, suitData);
		drawEffect(g);
		paintHint(g);
		if(GameManager.sceneActive) {
			SkillManager.effectSprite.animation.setPosition(posX >> 8, posY >> 8);
			SkillManager.effectSprite.animation.drawClipped(g, null);
			SkillManager.effectSprite.animation.advanceFrame();
		}
	}

	/**
	 * Plays the level-up effect (default sprite, animation 10) at the top of box 1 while
	 * levelUpPending is set, and clears the flag when the animation ends.
	 */
	public final void paintLevelUp(Graphics g) {
		if(levelUpPending) {

		} else return;

		// The sprite is created on first use or after its frame set was released, then reused for
		// later level-ups.
		if(effectAnim == null ||
				effectAnim.frameSet == null) {
			effectAnim = new PositionedSprite(
					GameTables.animData[GameTables.defaultSprite],
					0,
					0,
					10);
		}

		getBoxInto(1, boxA);
		effectAnim.setPosition(
				posX >> 8,
				boxA [1]);
		effectAnim.direction = 1;
		effectAnim.drawClipped(g, null);
		effectAnim.advanceFrame();

		if(effectAnim.isTriggered(1 << 2)) {
			effectAnim.clearFlag(1 << 2);
			levelUpPending = false;
		}
	}

	/**
	 * Plays animation 14 at the corner of box 2 while talking. FighterAi.paused is set here, and
	 * update() clears it every frame, so the pause lasts only while the hint is painted.
	 */
	public final void paintHint(Graphics g) {
		if(talking) {

		} else return;
		FighterAi.paused = true;
		if(talkSprite == null ||
				talkSprite.frameSet == null) {
			talkSprite = new PositionedSprite(
					GameTables.animData[GameTables.defaultSprite],
					0,
					0,
					14);
		}

		getBoxInto(2, boxA);
		talkSprite.setPosition(
				boxA [0],
				boxA [1]);
		talkSprite.direction = 1;
		talkSprite.drawClipped(g, null);
		talkSprite.advanceFrame();
		if(talkSprite.isTriggered(1 << 2)) {
			talkSprite.clearFlag(1 << 2);
			talking = false;
		}
	}

	/**
	 * Shows the idle animation and scans the tiles above. If there is no room, the hero stays
	 * crouched in state 19; otherwise action 14 plays the stand-up animation, which
	 * updateTransition ends in idle.
	 */
	private void standUp() {
		playAnim(Codes.dataTable[0][0]);
		getBoxInto(1, boxA);
		scanTiles(boxA, facingSign(), 0);
		if(touchedCeiling) {
			startAction(19, -1, true);
		} else
			startAction(14, -1, true);
	}

	/**
	 * Always credits GameManager.hero, not this instance, and always returns true.
	 */
	public final boolean addGold(int gold) {
		GameManager.hero.gold += gold;
		return true;
	}

	/**
	 * Equips the item with this id. It is refused when the hero's level (slot 19) is below the
	 * item's stat 2. Any item already in the target slot is removed first, the item's bonus values
	 * are added to stats, and a weapon also sets its suit layers.
	 */
	public final boolean equipItem(int equipID) {
		String key = String.valueOf(equipID);
		ItemInfo equip = (ItemInfo)equipById.get(key);
		int heroLevel = stats[19];
		int equipLevel = equip.getStat(2);
		if(heroLevel < equipLevel) {
			System.out.println("putOnEquip()->equipID=" + equipID +
					", heroLevel=" + heroLevel +
					", equipLevel=" + equipLevel +
					", cấp bậc chưa đủ! Chưa dùng được");
			return false;
		}

		int index = -1;
		// getCost picks the equipment slot: 0 to 20 (weapon), 1 to 21, 2 to 22, 3 to 23 and 4 to
		// 24. A weapon also sets slot 34 from its index (0 gives 0, 1 gives 2, 2 gives 1).
		switch(equip.getCost()) {
			case 4:
				index = 24;
				break;
			case 3:
				index = 23;
				break;
			case 0:
				index = 20;
				short lv = equip.getIndex();
				if(lv == 0) {
					stats[34] = 0;
				} else if (lv == 1) {
					stats[34] = 2;
				} else if (lv == 2) {
					stats[34] = 1;
				}
				break;
			case 1:
				index = 21;
				break;
			case 2:
				index = 22;
				break;
			default:
				index = -1;
		}

		// Removing the previous item first keeps its bonuses from staying in stats.
		if(stats[index] != -1) {
			unequipItem(stats[index]);
		}

		stats[index] = (short)equipID;
		short[] bonus = equip.getStats();
		for(int i = 0; i < bonus.length; i++) {
			if(bonus[i] != 0) {
				stats[i] += bonus[i];
			}
		}
		clampStats();

		if(index == 20) {
			String value = equip.getDescription();
			if(value != null &&
					value.length() > 0) {
				// the description packs two suit parts as high * 1000 + low
				int packedParts = Integer.parseInt(value);
				// Example: "12034" gives highPart 12 and lowPart 34.
				int highPart = packedParts / 1000;
				int lowPart = packedParts - highPart * 1000;
				if(stats[37] == 0) {
					// The first hero's two named weapons use only layer 4. Its other weapons use
					// layers 5 and 6, and the second hero uses layers 3 and 4.
					if(equip.getName().equals("Song Quản Thương") ||
							equip.getName().equals("Thư kích thương")) {
						setSuitPart(
								4, highPart, 0);
					} else {
						setSuitPart(
								5, highPart, 0);
						setSuitPart(
								6, lowPart, 0);
					}
				} else {
					setSuitPart(
							3, highPart, 0);
					setSuitPart(
							4, lowPart, 0);
				}
			}
		}
		return true;
	}

	/**
	 * A null item is ignored and reports false.
	 */
	public final boolean equipItemObject(ItemInfo item) {
		if(item == null) {
			return false;
		}
		return equipItem(item.getId());
	}

	/**
	 * Reverses equipItem: empties the slot, subtracts the bonuses and, for a weapon, resets the
	 * layers that weapon uses. Returns false when the id is not in equipById.
	 */
	public final boolean unequipItem(int equipID) {
		String key = String.valueOf(equipID);
		ItemInfo equip = (ItemInfo)equipById.get(key);
		if(equip == null) {
			return false;
		}

		int index = -1;
		switch(equip.getCost()) {
			case 4:
				index = 24;
				break;
			case 3:
				index = 23;
				break;
			case 0:
				index = 20;
				break;
			case 1:
				index = 21;
				break;
			case 2:
				index = 22;
				break;
			default:
				index = -1;
		}

		stats[index] = -1;
		short[] bonus = equip.getStats();
		for(int i = 0; i < bonus.length; i++) {
			if(bonus[i] != 0) {
				stats[i] -= bonus[i];
			}
		}
		clampStats();

		if(index == 20) {
			if(stats[37] == 0) {
				setSuitPart(
						5, 0, 0);
				setSuitPart(
						6, 0, 0);
				setSuitPart(
						4, 0, 0);
			} else {
				setSuitPart(
						3, 0, 0);
				setSuitPart(
						4, 0, 0);
			}
		}
		return true;
	}

	public final boolean unequipItemObject(ItemInfo item) {
		if(item == null) {
			return false;
		}
		return unequipItem(item.getId());
	}

	/**
	 * Returns the count of the last bag entry with this id, or 0 when none matches. Modes other
	 * than 0 and 1 always give 0.
	 */
	public final int countItemsOfType(int itemType, int listMode) {
		int count = 0;
		if(listMode == 1) {
			for(int i = 0; i < BattleData.bagItems.size(); i++) {

				EquipItem item =
					(EquipItem)BattleData.bagItems.elementAt(i);
				if(item.itemId == itemType) {
					count = item.count;
				}
			}
		} else if(listMode == 0) {
			for(int i = 0; i < BattleData.bagItems.size(); i++) {

				EquipItem item =
					(EquipItem)BattleData.bagItems.elementAt(i);
				if(item.itemId == itemType) {
					count = item.count;
				}
			}
		}
		return count;
	}

	/**
	 * On screen 4, taps on the fixed buttons of a 240 by 320 layout become key codes. Other taps
	 * become movement keys based on where they fall relative to the hero. Screen 18 ignores taps,
	 * and any other screen sends key 5.
	 */
	public final void handleTouch(int touchX, int touchY) {
		if(GameManager.screen == 4) {
			// Each rectangle is {left, top, right, bottom} in screen pixels.
			short[] touchLeft = {0, 300, 26, 320};
			if(ArrayIo.inRect(touchX, touchY, touchLeft)) {
				gameCanvas.keyPressed(6);
				return;
			}

			short[] touchRight = {200, 300, 240, 320};
			if(ArrayIo.inRect(touchX, touchY, touchRight)) {
				gameCanvas.keyPressed(7);
				return;
			}

			short[] touchMiniMap = {97, 296, 120, 320};
			if(ArrayIo.inRect(touchX, touchY, touchMiniMap)) {
				gameCanvas.keyPressed(48);
				return;
			}

			short[] touchWeaponSwap = {0, 0, 54, 42};
			if(ArrayIo.inRect(touchX, touchY, touchWeaponSwap)) {
				gameCanvas.keyPressed(55);
				return;
			}

			short[] touchAwakening = {143, 296, 170, 320};
			if(ArrayIo.inRect(touchX, touchY, touchAwakening)) {
				gameCanvas.keyPressed(35);
				return;
			}

			short[] touchPotion = {70, 296, 96, 320};
			if(ArrayIo.inRect(touchX, touchY, touchPotion)) {
				gameCanvas.keyPressed(42);
				return;
			}

			short[] touchEnergySkill = {119, 296, 143, 320};
			if(ArrayIo.inRect(touchX, touchY, touchEnergySkill)) {
				gameCanvas.keyPressed(57);
				return;
			}

			// The tap is moved into map coordinates so it can be compared with the hero's box.
			// Taps with x 20 or less only count inside the box.
			int x = touchX + CameraController.cameraX;
			int y = touchY + CameraController.cameraY;
			getBoxInto(1, boxA);
			int cx = (boxA [0] + boxA [2]) / 2;
			int cy = (boxA [1] + boxA [3]) / 2;

			// Inside the box sends 5. A tap level with the box goes left or right of its centre. A
			// tap above or below within 10 pixels of its sides sends 50 or 56. Taps above and to
			// either side send 51 or 49.
			if(ArrayIo.inRect(x, y, boxA)) {
				gameCanvas.keyPressed(5);
			} else if (y > boxA [1] &&
					y < boxA [3] &&
					x > 20) {
				if(x > cx) {
					gameCanvas.keyPressed(4);
				} else {
					gameCanvas.keyPressed(3);
				}
			} else if (x > boxA [0] - 10 &&
					x < boxA [2] + 10 &&
					x > 20) {
				if(y < cy) {
					gameCanvas.keyPressed(50);
				} else {
					gameCanvas.keyPressed(56);
				}
			} else if (x > cx &&
					x > 20 &&y < cy) {
				gameCanvas.keyPressed(51);
			} else if (x < cx &&
					x > 20 &&y < cy) {
				gameCanvas.keyPressed(49);
			}
			return;
		}
		if(GameManager.screen == 18) {
			return;
		}
		gameCanvas.keyPressed(5);
	}

	/**
	 * Writes one suit layer as (variantHandle<<8)|(partId&0xFF); variant 12 with part 0 stores
	 * 3072. suitData is loaded on demand. Nothing is written if it still cannot be loaded.
	 */
	public final void setSuitPart(int layer, int variantHandle, int partId) {
		if(suitData == null &&
			animIndex != -1) {
			suitData = animation.frameSet.load();
		}
		if(suitData == null) {
			if(Debug.enabled) {
				System.out.println("setSuit() -> suitInfo = null!!");
			}
			return;
		}
		suitData[layer] = (short)((variantHandle << 8) |
			(partId & 0xFF));
	}

	/**
	 * Both slots start as copies of the hero's current sprite at its pixel position.
	 */
	public final void initPathSprites() {
		pathSprites[0] = new PositionedSprite(
				GameTables.animData[animIndex],
				posX >> 8,
				posY >> 8);
		pathSprites[1] = new PositionedSprite(
				GameTables.animData[animIndex],
				posX >> 8,
				posY >> 8);
	}

	/**
	 * Recycles the older snapshot: it takes the hero's current animation, elapsed time, position
	 * and direction and becomes slot 1. The previous slot 1 moves to slot 0.
	 */
	public final void shiftPathSprites() {
		tempSprite = pathSprites[0];
		pathSprites[0] = pathSprites[1];

		tempSprite.setAnimation(animId);
		tempSprite.elapsed = animation.elapsed;
		tempSprite.setPosition(posX >> 8, posY >> 8);
		tempSprite.direction = animation.direction;

		pathSprites[1] = tempSprite;
	}

	/**
	 * Only acts while counter 15 is between 1 and 99. If skill 4097 has reached rank 10, the
	 * counter is raised to 99. If the rank is below 10 and the counter sits at 99, it drops back
	 * to 98.
	 */
	public final void updateLevelFlag() {
		int skillRank;
		if(GameData.counters[15] > 0 && GameData.counters[15] < 100) {} else return;
		skillRank = 0;
		ItemInfo item =
			(ItemInfo)skillById.get("4097");
		if(item != null) {
			skillRank = item.getRank();
		}
		if(skillRank >= 10 &&
			GameData.counters[15] < 99) {
			GameData.counters[15] = 99;
		} else if (skillRank < 10 &&
			GameData.counters[15] == 99) {
			GameData.counters[15] = 98;
		}
	}
}
