/*
 * Tracks four completion tasks: map calls, locked-room calls, distinct crystals and distinct
 * weapons. Each on... method bumps its counter and pays a one-time reward when the counter hits
 * its target. Neither reset method clears rewardClaimed, so a reward cannot be paid twice.
 */
package unnamed;

public final class TaskProgress {
   public static int mapCount = 0;
   public static int lockCount = 0;
   public static boolean[] crystalCollected = new boolean[32];
   public static int crystalCount = 0;
   public static boolean[] weaponCollected = new boolean[8];
   /**
    * One flag per task, in the order map, lock, crystal, weapon.
    */
   public static boolean[] rewardClaimed = new boolean[4];
   public static int weaponCount = 0;
   public static String[] progressLabels = new String[]{"T\u1ef7 s\u1ed1 th\u0103m d\u00f2 b\u1ea3n \u0111\u1ed3 ", "T\u1ef7 s\u1ed1 th\u0103m d\u00f2 m\u1eadt th\u1ea5t ", "T\u1ef7 s\u1ed1 thu th\u1eadp b\u1ea3o th\u1ea1ch ", "T\u1ef7 s\u1ed1 v\u0169 kh\u00ed thu th\u1eadp"};
   public static String[] progressMessages = new String[]{"\u0110\u00e3 th\u0103m d\u00f2 qua khu v\u1ef1c: ", "\u0110\u00e3 m\u1edf \u0111\u01b0\u1ee3c c\u00e1nh c\u1eeda l\u01b0 \u0111\u1ea7u c\u00f9ng th\u0103m d\u00f2 c\u1ea3 m\u1eadt th\u1ea5t: ", "\u0110\u00e3 b\u1eaft \u0111\u01b0\u1ee3c b\u1ea3o th\u1ea1ch: ", "\u0110\u00e3 b\u1eaft \u0111\u01b0\u1ee3c v\u0169 kh\u00ed: "};
   public static String[] taskDescriptions = new String[]{"Th\u0103m d\u00f2 to\u00e0n b\u1ed9 b\u1ea3n \u0111\u1ed3 l\u1ea5y \u0111\u01b0\u1ee3c 20 \u00c1c Ma V\u0169", "Th\u0103m d\u00f2 to\u00e0n b\u1ed9 m\u1eadt th\u1ea5t l\u1ea5y \u0111\u01b0\u1ee3c 10000 kim t\u1ec7", "Thu t\u1eadp to\u00e0n b\u1ed9 b\u1ea3o th\u1ea1ch \u0111em \u0111\u1ed5i \u0111\u01b0\u1ee3c 12000 kim t\u1ec7", "Thu th\u1eadp to\u00e0n b\u1ed9 v\u0169 kh\u00ed \u0111em \u0111\u1ed5i \u0111\u01b0\u1ee3c 15000 kim t\u1ec7"};

   public static final void resetTasks() {
      mapCount = 0;
      lockCount = 0;
      crystalCount = 0;
      weaponCount = 0;

      int index;
      for(index = 0; index < 32; ++index) {
         crystalCollected[index] = false;
      }

      for(index = 0; index < 8; ++index) {
         weaponCollected[index] = false;
      }

   }

   /**
    * Same as resetTasks, except mapCount is kept.
    */
   public static final void resetCounters() {
      lockCount = 0;
      crystalCount = 0;
      weaponCount = 0;

      int index;
      for(index = 0; index < 32; ++index) {
         crystalCollected[index] = false;
      }

      for(index = 0; index < 8; ++index) {
         weaponCollected[index] = false;
      }

   }

   public static final void onMapExplored() {
      ++mapCount;
      // Every call counts, with no check for repeats. The equality test fires only on the call
      // that reaches 559.
      if (mapCount == 559 && !rewardClaimed[0]) {
         rewardClaimed[0] = true;
         BattleData.addItem(1, 51, 20);
         GameManager.hero.addMessage(0, "Ch\u00fa \u00fd th\u0103m d\u00f2 b\u1ea3n \u0111\u1ed3 ho\u00e0n th\u00e0nh!", (byte)0);
      }

   }

   public static final void onLockExplored() {
      ++lockCount;
      // The reward is 10000 gold, paid on the call that makes the count 13.
      if (lockCount == 13 && !rewardClaimed[1]) {
         rewardClaimed[1] = true;
         GameManager.hero.gold += 10000;
         GameManager.hero.addMessage(0, "Ch\u00fa \u00fd th\u0103m d\u00f2 m\u1eadt th\u1ea5t ho\u00e0n th\u00e0nh!", (byte)0);
      }

   }

   public static final void onCrystalCollected(int crystalId) {
      // Duplicate ids are ignored, so the count reaches 32 only when every id from 0 to 31 has
      // been seen. The check below still runs on duplicates, but rewardClaimed stops a second
      // payment.
      if (!crystalCollected[crystalId]) {
         crystalCollected[crystalId] = true;
         ++crystalCount;
      }

      if (crystalCount == 32 && !rewardClaimed[2]) {
         rewardClaimed[2] = true;
         GameManager.hero.gold += 12000;
         GameManager.hero.addMessage(0, "Ch\u00fa \u00fd thu th\u1eadp b\u1ea3o th\u1ea1ch ho\u00e0n th\u00e0nh!", (byte)0);
      }

   }

   public static final void onWeaponCollected(int weaponId) {
      // Uses the same scheme for the eight weapon ids 0 to 7, with a reward of 15000 gold.
      if (!weaponCollected[weaponId]) {
         weaponCollected[weaponId] = true;
         ++weaponCount;
      }

      if (weaponCount == 8 && !rewardClaimed[3]) {
         rewardClaimed[3] = true;
         GameManager.hero.gold += 15000;
         GameManager.hero.addMessage(0, "Ch\u00fa \u00fd thu th\u1eadp v\u0169 kh\u00ed ho\u00e0n th\u00e0nh!", (byte)0);
      }

   }
}
