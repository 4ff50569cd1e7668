/*
 * Loads quest groups from a binary stream into a table of at most ten groups, each holding up to
 * fifteen byte-sized task states. readQuests creates the table and fills one QuestData per group.
 * The constructor sets every state to -1, so entries past taskCount stay distinguishable from
 * loaded ones.
 */
package unnamed;

import java.io.DataInputStream;

public final class QuestData {

    /**
     * Number of groups stored so far; readQuests places each new group at this index and then
     * increments it.
     */
    public static short questCount;
    public static QuestData[] quests;

	public byte groupId;
	public String groupName;
	public short taskCount;
	public byte[] taskStates = new byte[15];

    public QuestData() {
        this.taskCount = 0;
        for (int i = 0; i < 15; i++) {
            this.taskStates[i] = -1;
        }
    }

	/**
	 * Reads a group count, then for each group an id byte, a name, a further string that is read
	 * and discarded, a task count, and that many state bytes. More than 10 groups or more than 15
	 * tasks in a group throws an Exception giving the limit and the count found.
	 */
	public static final void readQuests(DataInputStream dataInputStream) throws Exception {
		QuestData.quests = new QuestData[10];
		short numGroups;
		if ((numGroups = dataInputStream.readShort()) > 10) {
			throw new Exception(new StringBuffer().append(">>WARNING: T\u1ed5 s\u1ed1 l\u01b0\u1ee3ng nhi\u1ec7m v\u1ee5 \u0111\u00e3 v\u01b0\u1ee3t qua l\u01b0\u1ee3ng tr\u00ecnh t\u1ef1 \u0111\u1ecbnh ngh\u0129a! Xin/m\u1eddi s\u1eeda \u0111\u1ed5i tr\u00ecnh t\u1ef1! S\u1ed1 l\u01b0\u1ee3ng \u0111\u1ecbnh ngh\u0129a: 10, s\u1ed1 l\u01b0\u1ee3ng tr\u01b0\u1edbc m\u1eb7t:").append(numGroups).toString());
		}
		for (int i = 0; i < numGroups; i++) {
			QuestData.quests[QuestData.questCount++] = new QuestData();
			QuestData quest = QuestData.quests[QuestData.questCount - 1];
			quest.groupId = dataInputStream.readByte();
			quest.groupName = dataInputStream.readUTF();
			dataInputStream.readUTF();
			short numTasks;
			if ((numTasks = dataInputStream.readShort()) > 15) {
				throw new Exception(new StringBuffer().append(">>WARNING: S\u1ed1 l\u01b0\u1ee3ng nhi\u1ec7m v\u1ee5 \u0111\u00e3 v\u01b0\u1ee3t qua t\u1ed5 dung l\u01b0\u1ee3ng l\u1edbn nh\u1ea5t! Xin/m\u1eddi s\u1eeda \u0111\u1ed5i tr\u00ecnh t\u1ef1! S\u1ed1 l\u01b0\u1ee3ng \u0111\u1ecbnh ngh\u0129a: 15, s\u1ed1 l\u01b0\u1ee3ng tr\u01b0\u1edbc m\u1eb7t:").append(numTasks).append("; group id=").append(quest.groupId).append(", group name=").append(quest.groupName).toString());
			}
			for (int j = 0; j < numTasks; j++) {
				// Task states are stored in stream order, and taskCount ends equal to the count
				// read.
				quest.taskStates[quest.taskCount++] = dataInputStream.readByte();
			}
		}
	}

}
