package unnamed;

import game.CMIDlet;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends Actor implements Codes {
	public GameManager gameCanvas = CMIDlet.screen;
	public int stats2[] = new int[40];
	public int slot2;
	public int redrawFlag;

	private static boolean questFlagA = false;
	private static boolean questFlagB = false;

	public static boolean autoSwap = false;

	private boolean attackLeft = false;
	private boolean attackRight = false;
	private boolean guardRequested = false;
	private boolean dodgeLeft = false;
	private boolean dodgeRight = false;

	private static boolean chargeReady = false;
	private static PositionedSprite effectSprite2;

	public static int comboCount3 = 0;

	public static boolean comboBroken = false;

	private static boolean skillActive = false;

	private static boolean skillReady = false;

	public static int weaponType = 0;

	private static boolean actionLocked;
	private static boolean actionDone = false;

	public int baseX;

	public static byte weaponTier = 7;

	public static final int[][] moveTable = {
			{ 16384, 16384, 16384 },
			{ 16384, 16384, 16384 },
			{ 16384, 16384, 16384 }
	};

	public static int sceneIndex = 0;

	public static boolean deathFinished;

	public PositionedSprite talkSprite;
	public boolean talking;

	public Hashtable equipById = new Hashtable();
	public Hashtable skillById = new Hashtable();
	public ItemInfo[] suitSlots = new ItemInfo[2];
	public short[] suitData;

	public static PositionedSprite[] pathSprites = new PositionedSprite[2];

	public PositionedSprite tempSprite;

	public int lastHealth;

	public final void applyEquipBonuses() {
		int hpBase = stats2[0];
		int mpBase = stats2[2];
		int mode = stats2[35];

		for(int i = 0; i < 40; i++) {
			stats2[i] = stats[i];
		}

		stats2[1] += BattleData.equipStats[1];
		stats2[3] += BattleData.equipStats[3];

		if(hpBase != 0) {
			stats2[0] = hpBase;
		}
		if(mpBase != 0) {
			stats2[2] = mpBase;
		}
		stats2[35] = mode;

		clampStats();

		stats2[4] += BattleData.equipStats[4];
		System.out.println("Lực công kích" + stats2[4]);

		stats2[5] += BattleData.equipStats[5];
		stats2[6] += BattleData.equipStats[6];
		if(stats2[6] >= 100) {
			stats2[6] = 100;
		}

		stats2[7] += BattleData.equipStats[7];
		stats2[8] += BattleData.equipStats[8];
	}

	public BattleScreen() {
	}

	public final void initialize() {
		super.initialize();
		physicsFlags |= 16777217;
		applyGravityStep();
		startAction(0, -1, true);
		initPathSprites();
		effectAnim = null;
		talkSprite = null;
	}

	public final void initNewGame() {
		equipById.clear();
		skillById.clear();
		suitSlots  = new ItemInfo[2];

		for(int i = 0; i < stats.length; i++) {
			stats[i] = 0;
		}

		stats[21] = -1;
		stats[22] = -1;
		stats[20] = -1;
		stats[24] = -1;
		stats[27] = -1;

		stats[31] = 1;
		stats[33] = 1;
		stats[34] = 0;

		levelUp(1);
		dirty = false;
		messages.removeAllElements();
		stats[37] = 0;
		animIndex = 0;

		ItemInfo suitA = ItemInfo.create((short)2, GameData2.itemIds[0][3]);
		suitSlots [0] = suitA;

		ItemInfo suitB = ItemInfo.create((short)2, GameData2.itemIds[0][5]);
		suitSlots [1] = suitB;

		for(int i = 0; i < stats2.length; i++) {
			stats2[i] = 0;
		}

		applyEquipBonuses();
	}

	public final void changeScene(int sceneId, boolean useSceneName) {
		if(sceneId == 0) {
			animIndex = 0;
		}

		animation = new PositionedSprite(
				GameTables.animData[animIndex], posX >> 8, posY >> 8);
		suitData = animation.frameSet.load();

		if(useSceneName) {
			startAction(14, -1, false);
			if(sceneId == 0) {
				playAnim(Codes.dataTable[9][0]);
			} else {
				playAnim(Codes.dataTable[15][0]);
			}
		} else {
			startAction(0, -1, true);
		}

		ItemInfo currentWeapon = null;
		String key;
		if(stats[37] != sceneId) {
			stats[37] = (short)sceneId;
			short savedWeapon = stats[20];
			key = savedWeapon + "";
			ItemInfo savedWeaponItem = (ItemInfo)equipById.get(key);
			unequipItemObject(savedWeaponItem);

			key = SaveManager.lastSlot + "";
			ItemInfo lastWeaponItem = (ItemInfo)equipById.get(key);
			equipItemObject(lastWeaponItem);

			stats[20] = SaveManager.lastSlot;
			SaveManager.lastSlot = savedWeapon;

			// the two heroes swap their suit slots
			ItemInfo[] temp = suitSlots ;
			suitSlots  = SaveManager.slots;
			SaveManager.slots = temp;
		}

		key = stats[20] + "";
		currentWeapon = (ItemInfo)equipById.get(key);
		equipItemObject(currentWeapon);
	}

	public final void copyFrom(BattleScreen data) {
		equipById = data.equipById;
		skillById = data.skillById;
		suitSlots  = data.suitSlots;
		stats = data.stats;
		stats2 = data.stats2;
		slot2 = data.slot2;
	}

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

	public final boolean startAction(int action, int frame, boolean isHeavy) {
		startAction(action);
		if(action == 0) {
			comboCount3 = 0;
			comboBroken = false;
		}
		turnFlag = false;
		if(isHeavy) {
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
					if(posY - baseX > weaponTier * 16 << 8) {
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

	public final int attackStep(boolean i) {
		if(i ^ hasFlag(-2147483647)) {
			return  1 << 3;
		} else {} {
			return  1 << 2;
		}
	}

	public final int guardStep(boolean i) {
		if(i != hasFlag(-2147483647)) {
			return 1 << 6;
		} else {} {
			return 1 << 5;
		}
	}

	public final boolean attack(int power) {
		if(super.attack(power)) {
			stunTimer = 12;
			return true;
		}
		return false;
	}

	public static final void playSound(int soundId) {
		switch(soundId) {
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
		int tileX = (posX >> 8) / 240;
		int tileY = (posY >> 8) / 320;

		if(GameManager.screen == 4) {
			Board.revealCell(tileX, tileY);
		}

		if(actionId != 4 &&
				Input.justPressed(256) &&
				actionId != 13 &&
				actionId != 3) {
			GameManager.resetPauseCounter();
			questFlagB = true;

			if(actionId == 13 || actionId == 3 ||
					actionId == 21 || actionId == 22) {
				addMessage(0, "Chú ý không thể hoán đổi vũ khí!", (byte)0);
				return;
			}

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

			startAction(0, -1, true);
		}

		if(actionId != 4 &&
				Input.justPressed(1024)) {
			GameManager.resetPauseCounter();
			questFlagA = true;

			for(int i = 0; i < BattleData.bagItems.size(); i++) {
				if(GameManager.hero.stats2[0] ==
						GameManager.hero.stats2[1]) {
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
		if(questFlagA && questFlagB &&
				GameTexts.selectedIndex == 8) {
			GameTexts.selectedIndex = 9;
		}

		int soundId = getFrameH();
		playSound(soundId);

		switch(actionId) {
			case 23:
				updateStateEnd();
				break;

			case 22:
				stunTimer = 2;
				updateStateAfterSkill();
				break;

			case 21:
				stunTimer = 2;
				updateStateCharge();
				break;

			case 20:
				updateStateKill();
				break;

			case 18:
				updateStateAttack();
				break;

			case 17:
				updateStateMove();
				break;

			case 0:
				updateIdle();
				break;

			case 3:
				updateDefend();
				break;

			case 13:
				stunTimer = 2;
				updateCharge();
				break;

			case 10:
				updateSkillAnim();
				break;

			case 2:
				updateWalk();
				break;

			case 5:
				updateHurt();
				break;

			case 6:
				updateAttackAnim();
				break;

			case 12:
				updateCounter();
				break;

			case 1:
				break;

			case 11:
				break;

			case 4:
				updateStateWalkDone();
				break;

			case 14:
				updateMenu();
				break;

			case 9:
				updateCombo();
				break;

			case 19:
				updateCombo();
				break;
		}
	}

	private void updateStateEnd() {
		if(animation.isTriggered(1 << 2)) {
			startAction(0, -1, true);
		}
	}

	private void updateStateAfterSkill() {
		if(animation.isTriggered(1 << 2)) {
			startAction(0, -1, true);
		}
		attackNearbyEnemies();
	}

	private void updateStateCharge() {
		if(animation.isTriggered(1 << 2)) {
			comboBroken = true;
			startAction(13);
			playAnim(19 + weaponType * 2);
		}
	}

	private void updateStateKill() {
		if(animation.isTriggered(1 << 2)) {
			startAction(19, -1, true);
		}
	}

	private void updateStateAttack() {
		moveTimer++;
		int skillStart = Codes.dataTable[9][3];
		int skillEnd = Codes.dataTable[9][0];

		if(tryMoveCommand()) {
		} else if (checkSkillInput()) {
		} else if (animId == skillStart) {
			if(!Input.isHeld(attackStep(true))) {
				if(moveTimer > 8) {
					moveTimer = 0;
					playAnim(skillEnd);
				} else {
					startAction(19, -1, true);
				}
			} else {
				tryBasicAttack();
			}
		} else if (animId == skillEnd) {
			if(!tryGuard()) {
				if(animation.isTriggered(1 << 2)) {
					startAction(19, -1, true);
				}
			} else {
				startAction(19, -1, true);
			}
		}
	}

	private boolean checkSkillInput() {
		if(Input.justPressed(16384) || Input.isHeld(16384)) {
			GameManager.resetPauseCounter();
			startAction(19);
			playAnim(43);
			return true;
		}
		return false;
	}

	private void updateStateWalkDone() {
		if(animId == Codes.dataTable[4][0] &&
				animation.isTriggered(1 << 2)) {
			deathFinished = true;
		}
	}

	private void updateStateMove() {
		tryGuard();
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

	private boolean tryAttack() {
		if(!Input.isHeld(attackStep(true)) &&
				!Input.justPressed(attackStep(true))) {
			return false;
		}
		if(attackStep(false) == (1 << 3) &&
				GameTexts.selectedIndex == 0) {
			attackRight = true;
		} else if (attackStep(false) == (1 << 2) &&
				GameTexts.selectedIndex == 0) {
			attackLeft = true;
		}
		if(attackRight && attackLeft) {
			GameTexts.selectedIndex = 1;
			attackRight = false;
			attackLeft = false;
		}
		startAction(2, -1, true);
		return true;
	}

	private boolean tryGuard() {
		if(!Input.isHeld(attackStep(false)) &&
				!Input.justPressed(attackStep(false))) {
			return false;
		}
		mirrorX();
		return true;
	}

	private void tryDodge() {
		if(Input.justPressed(1) || Input.isHeld(1)) {
			guardRequested = true;
			startAction(6, -1, true);
			return;
		} else if (Input.justPressed(guardStep(true)) ||
				Input.isHeld(guardStep(true))) {
			if(guardStep(true) == (1 << 5)) {
				dodgeRight = true;
			} else {
				dodgeLeft = true;
			}
			startAction(6, -1, false);
			playAnim(Codes.dataTable[6][3]);
		} else if (Input.justPressed(guardStep(false)) ||
				Input.isHeld(guardStep(false))) {
			if(guardStep(false) == (1 << 5)) {
				dodgeRight = true;
			} else {
				dodgeLeft = true;
			}
			mirrorX();
			startAction(6, -1, false);
			playAnim(Codes.dataTable[6][3]);
		}
		if(dodgeLeft && dodgeRight &&
				GameTexts.selectedIndex == 2) {
			GameTexts.selectedIndex = 3;
			dodgeLeft = false;
			dodgeRight = false;
		}
	}

	private boolean tryCharge() {
		if(Input.justPressed(2) ||
				Input.isHeld(2)) {
			chargeReady = true;
			startAction(9, -1, true);
			return true;
		}
		return false;
	}

	private boolean tryMoveCommand() {
		if(touchedRight) {} else {
			turnFlag = true;
			startAction(6);
			playAnim(Codes.dataTable[6][2]);
			return true;
		}
		int tileX = (posX >> 8) / 16;
		int tileY = ((posY >> 8) + 1) / 16;
		// tile 17 can be dropped through by pressing down
		if((actionId == 19 || actionId == 9) &&
				MapRenderer.game.getTile(tileX, tileY) == 17 &&
				Input.justPressed(2)) {
			blocked = false;
			posY += 256 * 16;
			turnFlag = true;
			startAction(6);
			playAnim(Codes.dataTable[6][2]);
			return true;
		}
		return false;
	}

	private void drawEffect(Graphics g) {
		if(effectSprite2 != null) {
			effectSprite2.setPosition(posX >> 8, posY >> 8);
			effectSprite2.direction = 1;
			effectSprite2.drawClipped(g, null);
			effectSprite2.advanceFrame();
			if(effectSprite2.isTriggered(1 << 2)) {
				effectSprite2.dispose();
				effectSprite2 = null;
			}
		}
	}

	private boolean tryItemUse() {
		if(Input.justPressed(2048)) {
			GameManager.resetPauseCounter();
			boolean canUse = false;
			if(GameManager.warnLevel == GameManager.hero.getAnimField(16403)) {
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

	private boolean tryEnergySkill() {
		if(Input.justPressed(512)) {
			GameManager.resetPauseCounter();
			comboCount3 =  0;
			comboBroken = false;
			if(GameManager.starLevel <= 0) {
				addMessage(
						0,
						"Điểm kỹ năng chưa đủ!",
						(byte)0);
				return false;
			}
			GameManager.starLevel--;
			GameManager.warnLevel++;
			if(GameManager.warnLevel > GameManager.hero.getAnimField(16403)) {
				GameManager.warnLevel = GameManager.hero.getAnimField(16403);
			}
			startAction(21);
			playAnim(63);
			skillActive = true;
			return true;
		}
		return false;
	}

	private void updateIdle() {
		int idleAnim = Codes.dataTable[0][0];
		if(tryMoveCommand()) {
			return;
		}
		if(tryEnergySkill()) {
			return;
		}
		if(tryItemUse()) {
			return;
		}
		if(tryItemUseDown()) {
			return;
		}
		if(tryHeavyAttack()) {
			return;
		}
		if(animId == idleAnim && !tryGuard() && !tryCharge()) {
			tryDodge();
			tryAttack();
		}
		if(GameData.flagsA[22] == 1 && Input.justPressed(1 << 4)) {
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

	private boolean tryItemUseDown() {
		if(Input.justReleased(attackStep(true))) {
			stunTimer = 4;
			startAction(23, -1, true);
			return true;
		}
		return false;
	}

	private void updateMenu() {
		MapRenderer.ready = true;
		FighterAi.paused = false;
		boolean endAnim = animation.isTriggered(1 << 2);
		if(animId == Codes.dataTable[14][0]) {
			if(endAnim) {
				changeScene((stats[37] + 1) % 2, true);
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

	private void updateWalk() {
		moveTimer++;
		int walkAnim = Codes.dataTable[2][0];
		int walkEnd = Codes.dataTable[2][1];
		if(tryMoveCommand()) {
		} else if(tryEnergySkill()) {
		} else if(tryItemUse()) {
		} else if(tryHeavyAttack()) {
		} else if(tryCharge()) {
		} else if(animId == walkAnim) {
			if(!Input.isHeld(attackStep(true))) {
				if(moveTimer > 8) {
					moveTimer = 0;
					playAnim(walkEnd);
				} else {
					startAction(0, -1, true);
				}
			} else {
				tryDodge();
			}
		} else if (animId == walkEnd) {
			if(!tryGuard()) {
				if(animation.isTriggered(1 << 2)) {
					startAction(0, -1, true);
				}
			} else {
				startAction(0, -1, true);
			}
		}
	}

	private boolean tryBasicAttack() {
		if(Input.justPressed(1)) {
			skillReady = true;
			startChargeShot();
			if(skillReady &&
					chargeReady &&
					GameTexts.selectedIndex == 4) {
				skillReady = false;
				chargeReady = false;
				GameTexts.selectedIndex = 5;
			}
			Input.clear();
			return true;
		}
		return false;
	}

	private void updateCombo() {
		int actionA = Codes.dataTable[9][0];
		int actionB = Codes.dataTable[9][1];
		int actionC = Codes.dataTable[9][2];
		int actionD = Codes.dataTable[9][3];
		int actionE = Codes.dataTable[9][4];
		int baseAnim = Codes.dataTable[9][5];

		if (tryMoveCommand()) {
		} else if (tryBasicAttack()) {
		} else if (animId == actionC) {
			if (animation.isTriggered(1 << 2)) {
				playAnim(actionA);
			}
		} else if (animId == actionB) {
			if (animation.isTriggered(1 << 2)) {
				startAction(0, -1, true);
			}
		} else if(animId == actionA) {
			if(Input.justPressed(16384) ||
					Input.isHeld(16384)) {
				GameManager.resetPauseCounter();
				playAnim(baseAnim + weaponType);
			}
			if(tryBasicAttack()) {
			} else if (Input.justPressed(attackStep(true))) {
				playAnim(actionD);
			} else if (Input.justPressed(attackStep(false)) ||
					Input.isHeld(attackStep(false))) {
				mirrorX();
				playAnim(actionD);
			}
		} else if (animId == actionD) {
			if(animation.isTriggered(1 << 2)) {
				playAnim(actionA);
			}
		} else if (animId == actionE) {
			if(animation.isTriggered(1 << 2)) {
				playAnim(actionA);
			}
		} else if (animId >= baseAnim && animId <= baseAnim + 7) {
			if(animation.isTriggered(1 << 2)) {
				playAnim(actionA);
			}
			if(weaponType >= 2 && weaponType <= 3) {
				if(isFrameEnd()) {
					getBoxInto(2, boxA);
					Effects.spawn(boxA [0] << 8,
							boxA [1] << 8,
							getFrameH(),
							facingSign(),
							stats2[4]);
				}
			} else {
				attackNearbyEnemies();
			}
		}
	}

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

	private void updateDefend() {
		if(tryMoveCommand()) {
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
		if(weaponType >= 2 && weaponType <= 3) {
			if(isFrameEnd()) {
				getBoxInto(2, boxA);
				Effects.spawn(boxA [0] << 8,
						boxA [1] << 8,
						getFrameH(),
						facingSign(),
						stats2[4]);
			}
		} else {
			attackNearbyEnemies();
		}
	}

	private void updateCharge() {
		if(tryMoveCommand()) {
			return;
		}
		if(tryEnergySkill()) {
			return;
		}
		comboCount3++;
		if(animation.isTriggered(1 << 2)) {
			comboCount3 = 0;
			comboBroken = false;
			startAction(0, -1, true);
			stunTimer = 0;
		}
		tryGuard();
		if(weaponType >= 2 && weaponType <= 3) {
			if(isFrameEnd()) {
				getBoxInto(2, boxA);
				// charged shots deal 1.5x attack plus the bonus percentage
				int damage = GameManager.hero.stats2[4] * 3 / 2 * (100 + BattleData.equipStats[9]) / 100;
				Effects.spawn(boxA [0] << 8,
						boxA [1] << 8,
						getFrameH(),
						facingSign(),
						damage);
			}
		} else {
			attackNearbyEnemies();
		}
		if(skillActive && GameTexts.selectedIndex == 6) {
			GameTexts.selectedIndex = 7;
			skillActive = false;
		}
	}

	private void updateHurt() {
		applyMotion();
		if(animation.isTriggered(1 << 2)) {
			startAction(0, -1, true);
		}
	}

	public final void handleHurt() {
		if(hasFlag(1 << 30 |
				1 << 20)) {} else return;
		GameManager.resetPauseCounter();
		if(stats2[0] <= 0) {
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

	private void updateAim() {
		if(velY > 0) {
			accY = accY == 768 ? 768 : accY + 256;
		}
		if(velY <= 0) {
			if(moveTimer < 4 * SpriteBase.frameCount()) {
				if(animId == Codes.dataTable[6][1]) {
					if(Input.isHeld(1)) {
						velY -= 256;
					} else velY += accY >> 1;
				} else if (animId == Codes.dataTable[6][3]) {
					if(Input.isHeld(guardStep(true)) ||
							(Input.isHeld(attackStep(true)) &&
									Input.isHeld(1))) {
						velY -= 256;
					} else velY += accY >> 1;
				}
			}
		}
	}

	private void updateDodgeInput() {
		if(Input.justPressed(1) && isIdle() && !actionLocked) {
			actionLocked = true;
			actionDone = true;
			startAction(6, -1, false);
			playAnim(Codes.dataTable[6][6]);
			Actor act = Actor.spawnActor(getAnimField(16399), posX, posY, true);
			act.playAnim(14);

			if(guardRequested &&
					actionDone &&
					GameTexts.selectedIndex == 1) {
				GameTexts.selectedIndex = 2;
				guardRequested = false;
				actionDone = false;
			}
		}
		else if(!actionLocked && turnFlag) {
			if(Input.justPressed(guardStep(true)) && isIdle()) {
				actionLocked = true;
				startAction(6, -1, false);
				playAnim(Codes.dataTable[6][5]);
				Actor act = Actor.spawnActor(getAnimField(16399), posX, posY, true);
				act.playAnim(14);
			}
			else if(Input.justPressed(guardStep(false)) && isIdle()) {
				actionLocked = true;
				startAction(6, -1, false);
				playAnim(Codes.dataTable[6][5]);
				Actor act = Actor.spawnActor(getAnimField(16399), posX, posY, true);
				act.playAnim(14);

				mirrorX();
			}
		}
	}

	public final boolean isIdle() {
		if(stats[37] == 0) return true;
		return false;
	}

	private boolean tryRoll() {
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

	private void updateDrift() {
		int act = Codes.dataTable[3][3];
		if(Input.justPressed(attackStep(false)) &&
				animId != act) {
			mirrorX();
		}
		if(Input.justPressed(attackStep(true)) ||
				Input.isHeld(attackStep(true))) {
			velX = facingSign() * 2048;
		}
	}

	private void updateAttackAnim() {
		int a0 = Codes.dataTable[6][1];
		int a1 = Codes.dataTable[6][2];
		int a2 = Codes.dataTable[6][3];
		int a3 = Codes.dataTable[6][6];
		int a4 = Codes.dataTable[6][4];
		int a5 = Codes.dataTable[6][5];
		int a6 = Codes.dataTable[6][9];

		if(updateMoveState()) {}
		else if (animId == a0) {
			if(animId != Codes.dataTable[6][0]) {
				turnFlag = true;
			}
			if(velY >= 0) {
				removeFlag(1 << 30 |
						1 << 22);
				playAnim(a1);
			}
		} else if (animId == a2 ||
				animId == a3 ||
				animId == a5) {
			if(animId != Codes.dataTable[6][0]) {
				turnFlag = true;
			}
			if(velY >= 0) {
				removeFlag(1 << 30 |
						1 << 22);
				animation.clearFlag(1 << 3);
				playAnim(a4);
			}
		} else if (animId >= 34 && animId <= 41) {
			accY = 0;
			velX = 0;
			accX = 0;
			if(weaponType >= 2 && weaponType <= 3) {
				if(isFrameEnd()) {
					getBoxInto(2, boxA);
					Effects.spawn(boxA [0] << 8,
							boxA [1] << 8,
							getFrameH(),
							facingSign(),
							stats2[4]);
				}
			} else {
				attackNearbyEnemies();
			}
			if(animation.isTriggered(1 << 2)) {
				removeFlag(1 << 30 |
						1 << 22);
				playAnim(a1);
				loadFrameFlags();
			}
		} else if (animId == a6) {
			velX = 0;
			applyMotion();
			velX = 0;
			if(animation.isTriggered(1 << 2)) {
				tryMoveCommand();
			}
			finishAction();
		}
	}

	private boolean finishAction() {
		if(touchedRight) {
			actionLocked = false;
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

	private boolean updateMoveState() {
		if(turnFlag) {} else return false;
		if(finishAction()) return true;
		if(tryRoll()) {} else {
			updateDodgeInput();
			updateDrift();
			updateAim();
		}
		if(velY <= 0 &&
				touchedLeft) {
			velY = 0;
		}
		return false;
	}

	private void updateSkillAnim() {
		if(animation.isTriggered(1 << 2)) {
			tryGuard();
			if(!tryAttack()) {
				startAction(0, -1, true);
			}
		}
	}

	private void updateCounter() {
		int a0 = 18 + weaponType * 2;
		int a1 = Codes.dataTable[12][0];
		boolean autoActive = false;
		if(Input.justPressed(16384) ||
				Input.isHeld(16384)) {
			autoActive = true;
		}
		// a counter can only be chained during the first third of the animation
		if(autoActive &&
				animation.elapsed <= animation.getActionLength(animId) * 1 / 3) {
			GameManager.resetPauseCounter();
			startAction(3);
			playAnim(a0);
			Input.clear();
		}
		if((animId == a0 ||
				animId == a1) &&
				animation.isTriggered(1 << 2)) {
			startAction(0, -1, true);
		}
	}

	private void attackNearbyEnemies() {
		getBoxInto(2, boxA);
		if(boxA [0] == boxA [2] ||
				boxA [1] == boxA [3]) {

		} else if (!isFrameEnd()) {} else {
			Actor act = null;
			for(int i = GameManager.activeHead;
					i != -1;
					i = GameManager.actorNext[i]) {
				act = GameManager.actors[i];
				if(GameTables.classAiId[act.classId] == 9 ||
						GameTables.classAiId[act.classId] == 503 ||
						GameTables.classAiId[act.classId] == 507 ||
						GameTables.classAiId[act.classId] == 508) {
					Actor effect = null;
					if(GameTables.classAiId[act.classId] == 507) {
						if(canAttack(act)) {
							SkillManager.tryCastSkill();
							effect = Actor.spawnActor(
									getAnimField(16399),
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
										getAnimField(16399),
										boxA [0] + boxA [2] << 7,
										boxA [3] + boxA [1] << 7,
										false);
								effect.playAnim(0);
							}
							act.addFlag(1 << 30 | 1 << 20);
						}
					}
				}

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

				int weaponTier = 0;
				if(BattleData.equipped[0].unlocked) {
					weaponTier = BattleData.equipped[0].itemId;
				} else if (BattleData.equipped[1].unlocked) {
					weaponTier = BattleData.equipped[1].itemId;
				}
				if(act.statBonus[8] == 1 && weaponTier <= 3) {
					act.statBonus[6] = 0;
				} else if (act.statBonus[8] == 0 &&
						weaponTier <= 7 &&
						weaponTier >= 4) {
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
				boolean full = act.rollDamage(this);
				act.getBoxInto(1, boxA);
				Actor hit = null;

				if(getAnimField(16399) >= 0) {
					if(full) {
						hit = Actor.spawnActor(
								getAnimField(16399),
								CameraController.cameraX + 120 << 8,
								CameraController.cameraY + 160 << 8,
								false);
					} else {
						hit = Actor.spawnActor(
								getAnimField(16399),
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

				if(SkillManager.slowTicks > 0 &&
						!act.hasCommand) {
					act.showEffect(2, SkillManager.slowTicks);
					act.stunFrames = SkillManager.slowTicks;
					act.playAnim(24);
					act.addFlag(1 << 30 | 1 << 24);
				}

				if(SkillManager.stunTicks > 0 &&
						!act.hasCommand) {
					act.showEffect(1, SkillManager.stunTicks);
					act.burnFrames = SkillManager.stunTicks;
					act.setAction(0);
					act.addFlag(1 << 30 | 1 << 25);
				}
			}
		}
	}

	public final void checkCollisions() {
		for(int i = GameManager.activeHead;
				i != -1;
				i = GameManager.actorNext[i]) {
			Actor act = GameManager.actors[i];
			if(act.hasAnimFlag(1 << 5)) {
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
					int var = collisionSides(act, 1 | 2 | 4 | 8);
					if((var & (4 | 8)) != 0) {
						collideMask = var;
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
					int var = collisionSides(act, 2);
					if((var & 2) != 0) {
						collideMask = var;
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
					int var = collisionSides(act, 2 | 4 | 8);
					if((var & (1 | 2 | 4 | 8)) != 0) {
						collideMask = var;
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
					int var = collisionSides(act, 1 | 2 | 4 | 8);
					if((var & (1 | 2 | 4 | 8)) != 0) {
						collideMask = var;
						riding = act;
						return true;
					}
				}
				return true;
			default:
				return true;
		}
	}

	private boolean canActNone() {
		return false;
	}

	public final boolean update() {
		deathFinished = false;
		MapRenderer.ready = true;
		FighterAi.paused = false;
		if(canActNone()) {
			return true;
		}

		if(super.update()) {
			if(touchedSpike) {
				if(actionId != 4) {
					startAction(4, -1, true);
					playAnim(57);
				}
			}
			if(canLevelUp()) {
				ShopMenu.captureLevelStats(false);
				levelUp(stats[19] + 1);
				GameManager.hero.applyEquipBonuses();
				ShopMenu.captureLevelStats(true);
				GameManager.switchScreen(20);
				ShopMenu.openScreen(20);
				stats2[35] = 0;
				stats2[0] = stats2[1];
				stats2[2] = stats2[3];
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

	public final void paint(Graphics g) {
		if(animation == null) {
			return;
		}

		paintMessages(g, (posX >> 8) - CameraController.cameraX, (posY >> 8) - CameraController.cameraY - 48);
		paintPopup(g);
		paintTalk(g);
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

	public final void paintTalk(Graphics g) {
		if(dirty) {

		} else return;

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
			dirty = false;
		}
	}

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

	private void startChargeShot() {
		playAnim(Codes.dataTable[0][0]);
		getBoxInto(1, boxA);
		scanTiles(boxA, facingSign(), 0);
		if(touchedLeft) {
			startAction(19, -1, true);
		} else
			startAction(14, -1, true);
	}

	public final boolean addGold(int gold) {
		GameManager.hero.slot2 += gold;
		return true;
	}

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
				int sum = Integer.parseInt(value);
				int e2 = sum / 1000;
				int e3 = sum - e2 * 1000;
				if(stats[37] == 0) {
					if(equip.getName().equals("Song Quản Thương") ||
							equip.getName().equals("Thư kích thương")) {
						setSuitPart(
								4, e2, 0);
					} else {
						setSuitPart(
								5, e2, 0);
						setSuitPart(
								6, e3, 0);
					}
				} else {
					setSuitPart(
							3, e2, 0);
					setSuitPart(
							4, e3, 0);
				}
			}
		}
		return true;
	}

	public final boolean equipItemObject(ItemInfo items) {
		if(items == null) {
			return false;
		}
		return equipItem(items.getId());
	}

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

	public final boolean unequipItemObject(ItemInfo items) {
		if(items == null) {
			return false;
		}
		return unequipItem(items.getId());
	}

	public final int countItemsOfType(int itemType, int listMode) {
		int count = 0;
		if(listMode == 1) {
			for(int i = 0; i < BattleData.bagItems.size(); i++) {

				EquipItem item =
					(EquipItem)BattleData.bagItems.elementAt(i);
				if(item.itemId == itemType) {
					count = item.rank;
				}
			}
		} else if(listMode == 0) {
			for(int i = 0; i < BattleData.bagItems.size(); i++) {

				EquipItem item =
					(EquipItem)BattleData.bagItems.elementAt(i);
				if(item.itemId == itemType) {
					count = item.rank;
				}
			}
		}
		return count;
	}

	public final void handleTouch(int touchX, int touchY) {
		if(GameManager.screen == 4) {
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

			short[] touchUp = {97, 296, 120, 320};
			if(ArrayIo.inRect(touchX, touchY, touchUp)) {
				gameCanvas.keyPressed(48);
				return;
			}

			short[] touchSelector = {0, 0, 54, 42};
			if(ArrayIo.inRect(touchX, touchY, touchSelector)) {
				gameCanvas.keyPressed(55);
				return;
			}

			short[] touchClose = {143, 296, 170, 320};
			if(ArrayIo.inRect(touchX, touchY, touchClose)) {
				gameCanvas.keyPressed(35);
				return;
			}

			short[] touchDown = {70, 296, 96, 320};
			if(ArrayIo.inRect(touchX, touchY, touchDown)) {
				gameCanvas.keyPressed(42);
				return;
			}

			short[] touchExit = {119, 296, 143, 320};
			if(ArrayIo.inRect(touchX, touchY, touchExit)) {
				gameCanvas.keyPressed(57);
				return;
			}

			int x = touchX + CameraController.cameraX;
			int y = touchY + CameraController.cameraY;
			getBoxInto(1, boxA);
			int cx = (boxA [0] + boxA [2]) / 2;
			int cy = (boxA [1] + boxA [3]) / 2;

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

	public final void shiftPathSprites() {
		tempSprite = pathSprites[0];
		pathSprites[0] = pathSprites[1];

		tempSprite.setAnimation(animId);
		tempSprite.elapsed = animation.elapsed;
		tempSprite.setPosition(posX >> 8, posY >> 8);
		tempSprite.direction = animation.direction;

		pathSprites[1] = tempSprite;
	}

	public final void updateLevelFlag() {
		int skillRank;
		if(GameData.flagsB[15] > 0 && GameData.flagsB[15] < 100) {} else return;
		skillRank = 0;
		ItemInfo item =
			(ItemInfo)skillById.get("4097");
		if(item != null) {
			skillRank = item.getRank();
		}
		if(skillRank >= 10 &&
			GameData.flagsB[15] < 99) {
			GameData.flagsB[15] = 99;
		} else if (skillRank < 10 &&
			GameData.flagsB[15] == 99) {
			GameData.flagsB[15] = 98;
		}
	}
}
