/**
 * The saved form of a role (GameData.roleDatas): position, direction, status values
 * ([0] level, [1] exp, [2] exp needed, [3] HP, [5] MP), level-up additions, skills and equipment.
 */
public class RoleData {
	short id, xPosition, yPosition;
	byte currentDirect;
	int[] statusData;
	int[] lvUpAddData;
	Skill[] skill;
	Equip[] equip;
}
