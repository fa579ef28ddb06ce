/*
 * Holds a fixed, in-memory table of named places in seven categories, a list of named links
 * between places and an empty route list, all written as array literals. Constructing a Catalog
 * fills its three package-private arrays and then publishes the object through the static instance
 * field, so other code reaches the data through Catalog.instance rather than through a passed
 * reference. Class loading and the staticClinitSuperClone hook both pass the same string to
 * MultiME.classLoaded, while staticSuperCleaningRoutine drops the static reference. No method here
 * reads, searches or changes the arrays; they are plain data.
 */
package unnamed;

import multime.MultiME;

/**
 * Final, so the static instance slot can only hold an object built by this class's own
 * constructor, never a subclass. Place names are stored exactly as written, many with a trailing
 * space, and they are not unique: "Връшника, вр. " appears twice with different numbers, and
 * "Св.Константин" appears as both a peak and a church with the same pair 451, 257. Any lookup by
 * name must therefore expect several matches and must compare the text exactly, including the
 * trailing spaces.
 */
final public class Catalog {

    /**
     * Assigned by every constructor call and cleared by staticSuperCleaningRoutine, so it holds
     * whichever Catalog was built most recently. It is null from class load until the first
     * construction, and again after a clean-up. It is public and non-final, so any code can also
     * overwrite it directly.
     */
    public static Catalog instance;

    /**
     * Seven Category entries in a fixed order: settlements, water landmarks, huts and shelters,
     * peaks and saddles, localities, fountains and springs, churches and monasteries. Each
     * Category takes a display label, a short lowercase key, two ints and its Place array. Each
     * Place takes a name and three ints. The first two ints stay between 0 and 1200 in every
     * entry. The third is -1 where no figure is given; for the unnamed peaks it equals the figure
     * in the name, so "безим.728 m, вр. " carries 728. Entries within a category are largely in
     * alphabetical order.
     */
    Category[] groups = {
            new Category("селища", "town", 0, 0, new Place[]{
                    new Place("Алино",181,949,940),
                    new Place("Белчин",170, 1102, 988),
                    new Place("Бистрица ",98,289,950),
                    new Place("Буките",96,512,1130),
                    new Place("Герман",313,181,639),
                    new Place("Горни Окол",660,719,995),
                    new Place("Долни Окол",600,659,1030),
                    new Place("Долни Пасарел ",583,447,620),
                    new Place("Дървеница ",120,59,550),
                    new Place("Елата",183,586,1180),
                    new Place("Железница ",123,471,960),
                    new Place("Злокучене ",796,984,880),
                    new Place("Лозен ",540,239,600),
                    new Place("Нови Хан",938,224,637),
                    new Place("Панчарево",214,235,845),
                    new Place("Плана",267,650,1192),
                    new Place("Поповяне",54,872,970),
                    new Place("Райово",579, 1044, 869),
                    new Place("Рельово",413, 1060, 900),
                    new Place("Самоков",786, 1190, 960),
                    new Place("Симеоново ",0,179,750),
                    new Place("Чемерник",147, 505, 1100),
                    new Place("Широки дол",653, 992, 870)
            }),
            new Category("водни ориентири", "lake", 0xff, 0, new Place[]{
                    new Place("Искър, яз.-стена", 729, 536, 820),
                    new Place("Кокаляне ВЕЦ", 343, 307, -1),
                    new Place("Панчарево, яз.", 258, 225, 600),
                    new Place("Пасарел, яз.", 526, 409, 700)
            }),
            new Category("хижи,заслони,хотели", "hut", 0x7F00, 1, new Place[]{
                    new Place("Железнишка река, з.", 70, 473, -1),
                    new Place("засл. 1, з. ", 1, 247, -1),
                    new Place("Ловна, х. ", 328, 457, -1),
                    new Place("Пейова бука, х.", 566, 538, -1),
                    new Place("Рай, з. ", 452, 531, -1),
                    new Place("Саво, з.", 464, 456, -1),
                    new Place("Синаниница, з.", 400, 394, 800),
                    new Place("Студеница, з.", 887, 271, -1),
                    new Place("Черна котка, м-л.", 430, 115, -1),
                    new Place("Щъркелово гнездо, к-г.", 776, 739, 900)
            }),
            new Category("върхове,седловини", "peak", 0x7F0000, 1, new Place[]{
                    new Place("Агинатата могила, вр.", 784, 519, 961),
                    new Place("Алулица, вр.", 935, 658, -1),
                    new Place("Асаница, вр.", 515, 420, 828),
                    new Place("Бегун, вр.", 184, 471, 1056),
                    new Place("безим.728 m, вр. ", 330, 387, 728),
                    new Place("безим.880 m, вр. ", 752, 867, 880),
                    new Place("безим.881 m, вр. ", 969, 387, 881),
                    new Place("безим.894 m, вр. ", 897, 642, 894),
                    new Place("безим.923 m, вр. ", 756, 375, 923),
                    new Place("безим.928 m, вр. ", 647, 527, 928),
                    new Place("безим.967 m, вр. ", 84, 270, 967),
                    new Place("безим.988 m, вр. ", 804, 430, 988),
                    new Place("безим.1001 m, вр. ", 749, 683, 1001),
                    new Place("безим.1016 m, вр. ", 224, 359, 1016),
                    new Place("безим.1032 m, вр. ", 874, 1200, 1032),
                    new Place("безим.1042 m, вр. ", 272, 896, 1042),
                    new Place("безим.1056 m, вр. ", 559, 496, 1056),
                    new Place("безим.1062 m, вр. ", 806, 329, 1062),
                    new Place("безим.1072 m, вр. ", 658, 703, 1072),
                    new Place("безим.1088 m, вр. ", 717, 721, 1088),
                    new Place("безим.1096 m, вр. ", 649, 617, 1096),
                    new Place("безим.1106 m, вр. ", 286, 956, 1106),
                    new Place("безим.1125 m, вр. ", 303, 865, 1125),
                    new Place("безим.1126 m, вр. ", 293, 836, 1126),
                    new Place("безим.1160 m, вр. ", 171, 664, 1160),
                    new Place("безим.1161 m, вр. ", 104, 610, 1161),
                    new Place("безим.1162 m, вр. ", 304, 468, 1162),
                    new Place("безим.1162 m 2, вр. ", 385, 516, 1162),
                    new Place("безим.1164 m, вр. ", 412, 608, 1164),
                    new Place("безим.1180 m, вр. ", 501, 771, 1180),
                    new Place("безим.1181 m, вр. ", 300, 728, 1181),
                    new Place("безим.1184 m, вр. ", 260, 819, 1184),
                    new Place("безим.1186 m, вр. ", 434, 956, 1186),
                    new Place("безим.1192 m, вр. ", 264, 675, 1192),
                    new Place("безим.1201 m, вр. ", 283, 694, 1201),
                    new Place("безим.1202 m, вр. ", 151, 724, 1202),
                    new Place("безим.1218 m, вр. ", 509, 802, 1218),
                    new Place("безим.1245 m, вр. ", 448, 622, 1245),
                    new Place("безим.1247 m, вр. ", 210, 582, 1247),
                    new Place("безим.1248 m, вр. ", 199, 700, 1248),
                    new Place("безим.1256 m, вр. ", 138, 684, 1256),
                    new Place("безим.1360 m, вр. ", 27, 396, 1360),
                    new Place("Белая, вр. ", 862, 478, 976),
                    new Place("Белия камък, вр. ", 425, 479, 1139),
                    new Place("Богдана, вр.", 68, 317, 1016),
                    new Place("Буките, вр.", 78, 510, 1250),
                    new Place("Викалото, вр.", 148, 884, 1054),
                    new Place("Висока елха, вр.", 423, 345, 1046),
                    new Place("Вишино бърдо, вр.", 421, 922, 1313),
                    new Place("Влайчовица, вр.", 993, 508, 998),
                    new Place("Връшника, вр. ", 579, 428, 790),
                    new Place("Връшника, вр. ", 694, 1052, 982),
                    new Place("Вучка, вр. ", 638, 953, 1002),
                    new Place("Габровец, вр. ", 882, 552, 1036),
                    new Place("Гарваница, вр.", 370, 556, -1),
                    new Place("Главева могила, вр.", 208, 729, 1315),
                    new Place("Гладни рид, вр.", 134, 518, 1175),
                    new Place("Говедарника, вр.", 372, 652, -1),
                    new Place("Гогов чукар, вр.", 431, 514, 1136),
                    new Place("Гола могила -1, вр. ", 628, 334, 992),
                    new Place("Гола могила -2, вр. ", 579, 415, 845),
                    new Place("Гола могила -3, вр. ", 957, 266, -1),
                    new Place("Гола чука, вр.", 589, 557, 1144),
                    new Place("Голема Асаница, вр.", 797, 286, -1),
                    new Place("Голия рид, вр.", 356, 258, -1),
                    new Place("Голотиница, вр.", 682, 936, 936),
                    new Place("Голям Гарван, вр.", 497, 614, 1258),
                    new Place("Градище, вр. ", 164, 391, 1010),
                    new Place("Градище, вр. ", 890, 295, 873),
                    new Place("Градище 1, вр. ", 170, 538, 1117),
                    new Place("Градище 2, вр. ", 699, 768, 957),
                    new Place("Градище 3, вр. ", 593, 957, 964),
                    new Place("Гробина, вр.", 532, 1107, 925),
                    new Place("Гърков дел, вр.", 223, 359, 1016),
                    new Place("Гърков чукар, вр.", 543, 591, 1227),
                    new Place("Дабето, вр.", 845, 1030, 976),
                    new Place("Дамяново дърво, вр.", 807, 931, 953),
                    new Place("Долно Коило, вр.", 190, 525, -1),
                    new Place("Дуралия, вр.", 258, 582, 1300),
                    new Place("Дълга могила, вр.", 518, 1125, 923),
                    new Place("Дългополянски рид, вр. ", 762, 535, 958),
                    new Place("Дърводелеца, вр.", 373, 393, 903),
                    new Place("Егеница, вр.", 328, 508, 1253),
                    new Place("Елхата, вр.", 360, 772, 1293),
                    new Place("Жарков камък, вр.", 739, 750, 997),
                    new Place("Желепска китка, вр.", 564, 129, 1122),
                    new Place("Женска могила, вр.", 699, 665, 1127),
                    new Place("Загазе, вр.", 705, 501, 836),
                    new Place("Здравчов камък, вр.", 427, 312, 1110),
                    new Place("Иванова глава, вр.", 182, 418, 1022),
                    new Place("Иванова могила, вр.", 334, 850, 1165),
                    new Place("Йовчина могила, вр.", 206, 838, 1168),
                    new Place("Калето -1, вр. ", 399, 216, -1),
                    new Place("Калето -2, вр. ", 742, 477, 1018),
                    new Place("Калето, вр. ", 309, 805, 1190),
                    new Place("Караджов камък, вр.", 335, 391, 1095),
                    new Place("Каяджика, вр.", 852, 801, -1),
                    new Place("Кемерска шопка, вр.", 355, 628, -1),
                    new Place("Киселички камък, вр.", 451, 871, 1233),
                    new Place("Кликач, вр.", 106, 818, 1140),
                    new Place("Кози рид, вр.", 421, 553, 1209),
                    new Place("Коилото, вр.", 232, 545, 1227),
                    new Place("Копанко, вр.", 222, 432, 993),
                    new Place("Кралевио вр.", 457, 570, 1273),
                    new Place("Кръндати рид, вр. ", 727, 394, 1014),
                    new Place("Кръста, вр. ", 564, 609, 1172),
                    new Place("Кръсто, вр. ", 243, 768, 1305),
                    new Place("Кумичина дупка, вр.", 228, 1006, 942),
                    new Place("Кърлевите дупки, вр. ", 613, 304, 1129),
                    new Place("Лалина могила, вр. ", 577, 301, 1188),
                    new Place("Лалин рид, вр. ", 645, 427, 970),
                    new Place("Лесичар, вр.", 191, 444, 1042),
                    new Place("Луко, вр. ", 869, 515, 1009),
                    new Place("Лупова могила, вр.", 490, 392, 933),
                    new Place("Мала Раковичка могила, вр.", 504, 296, 1083),
                    new Place("Мали Попов дял, вр.", 866, 346, 1104),
                    new Place("Малинов чукар, вр.", 542, 519, 1141),
                    new Place("Малка Асаница, вр.", 820, 294, -1),
                    new Place("Малка Лалина могиля, вр.", 564, 301, -1),
                    new Place("Малканови ниви, вр. ", 241, 944, 1009),
                    new Place("Манастирище, вр.", 272, 554, 1338),
                    new Place("Марина могила, вр.", 372, 313, 858),
                    new Place("Маркова трапеза, вр.", 827, 1112, 1007),
                    new Place("Марчин камък, вр.", 310, 616, 1242),
                    new Place("Медна скала, вр.", 213, 570, 1257),
                    new Place("Менгьов Кръст, вр.", 526, 487, 1128),
                    new Place("Мечитски камък, вр.", 315, 693, 1248),
                    new Place("Милоша, вр.", 373, 957, 1236),
                    new Place("Могилата, вр. ", 550, 1070, 959),
                    new Place("Могилите, вр.", 659, 777, 1092),
                    new Place("Могилите, вр.", 864, 941, 992),
                    new Place("Могилите 2, вр.", 882, 916, 963),
                    new Place("Могилски камък, вр.", 612, 862, 1081),
                    new Place("Мулежкова китка, вр.", 593, 776, -1),
                    new Place("Мулежова могила 1, вр.", 695, 709, 1102),
                    new Place("Мулежова могила 2, вр.", 705, 703, -1),
                    new Place("Мухчел, вр.", 481, 646, -1),
                    new Place("Ножичовица, вр.", 65, 542, 1228),
                    new Place("Овнарника, вр.", 221, 404, 1071),
                    new Place("Околска могила, вр.", 655, 651, 1140),
                    new Place("Орловица, вр.", 620, 733, 1065),
                    new Place("Острица, вр. ", 95, 406, 1087),
                    new Place("Плашиво, вр.", 755, 257, 863),
                    new Place("Плочата, вр. ", 88, 646, 1202),
                    new Place("Половрак, вр.", 682, 303, 1182),
                    new Place("Попадиино усое, вр. ", 675, 556, 903),
                    new Place("Попов дял, вр.", 832, 382, 1190),
                    new Place("Попова могила, вр.", 664, 223, 963),
                    new Place("Преображение, вр.", 719, 1044, 988),
                    new Place("Продановски рид, вр.", 712, 1151, 1028),
                    new Place("Продановски рид 2, вр.", 696, 1116, 1013),
                    new Place("Пътникова мандра, вр.", 189, 916, 1021),
                    new Place("Равуля, вр.", 744, 448, 1039),
                    new Place("Раковичка могила, вр.", 480, 305, 1164),
                    new Place("Редова чука, вр.", 621, 617, 1065),
                    new Place("Речьов камък, вр.", 446, 795, 1255),
                    new Place("Роговица, вр.", 586, 1085, 954),
                    new Place("Роден, вр.", 755, 309, 1091),
                    new Place("Рошавото тепе, вр.", 880, 906, 953),
                    new Place("Русалията, вр.", 909, 531, 1276),
                    new Place("Русамска могила, вр.", 752, 411, 1008),
                    new Place("Ръжана, вр.", 662, 758, 1068),
                    new Place("Св.Георги, вр. ", 833, 987, 966),
                    new Place("Св.Илия, вр. ", 127, 448, 1074),
                    new Place("Св.Константин, вр. ", 451, 257, -1),
                    new Place("Св.Петка, [Св.Петка-Ч.Брегове], седл.", 790, 319, 950),
                    new Place("Св.Спас, вр.", 277, 308, -1),
                    new Place("Св.Спас, вр. ", 816, 593, 895),
                    new Place("Синадиница, вр.", 569, 558, 1192),
                    new Place("Синио камък, вр.", 347, 582, 1218),
                    new Place("Скалата, вр. ", 111, 635, 1205),
                    new Place("Скрековица, вр.", 679, 482, 786),
                    new Place("Сопошка могила, вр.", 932, 325, -1),
                    new Place("Средна гора, вр. ", 727, 1081, 987),
                    new Place("Средна Раковичка могила, вр.", 472, 291, 1150),
                    new Place("Стрелянска могила, вр.", 156, 701, 1295),
                    new Place("Суша могила, вр.", 803, 499, 978),
                    new Place("Трилишка могила, вр.", 717, 429, 1054),
                    new Place("Ушите, вр. ", 853, 453, 1022),
                    new Place("Циганка, вр.", 563, 529, 1157),
                    new Place("Църква, вр.", 103, 238, 952),
                    new Place("Челина чука, вр.", 413, 494, 1150),
                    new Place("Челни камък, вр.", 505, 815, 1215),
                    new Place("Червени град, вр. ", 732, 522, 926),
                    new Place("Черешите, вр. ", 988, 549, 988),
                    new Place("Чипровица, вр.", 194, 278, -1),
                    new Place("Чифличко, вр.", 757, 884, 880),
                    new Place("Чуките, вр. ", 976, 368, 953),
                    new Place("Чучката, вр.", 545, 975, 1065),
                    new Place("Шарбаница, вр.", 686, 394, 1101),
                    new Place("Шумкова могила, вр.", 253, 795, 1277),
                    new Place("Яловарника, вр. ", 809, 567, 939)
            }),
            new Category("местности", "place", 0x7F0000, 1, new Place[]{
                    new Place("Русамски дол", 779, 412, 940),
                    new Place("Ярема, м.", 20, 600, 1295)

            }),
            new Category("чешми, кладенци, извори", "water", 0xff, 2, new Place[]{
                    new Place("Бачул ч.", 451, 299, -1),
                    new Place("Белата вода, изв.", 615, 823, -1),
                    new Place("Бялата ч. ", 829, 1034, -1),
                    new Place("Долни Пасарел, ч.", 580, 459, -1),
                    new Place("Жежката вода, изв.", 644, 607, -1),
                    new Place("Ибрев кл.", 610, 288, -1),
                    new Place("Извора, ч. ", 691, 316, -1),
                    new Place("Караджов камък, ч.", 331, 397, -1),
                    new Place("Клисурковец, изв.", 191, 321, -1),
                    new Place("Липата, изв.", 777, 844, -1),
                    new Place("Ловджийска ч. ", 664, 290, -1),
                    new Place("Матейната ч.", 563, 328, -1),
                    new Place("Миковата ч.", 525, 480, -1),
                    new Place("Обретеник, ч. ", 675, 241, -1),
                    new Place("Половрак, ч.", 702, 297, -1),
                    new Place("Половрак, кл.", 661, 311, -1),
                    new Place("Попенакова ч.", 548, 1114, -1),
                    new Place("Попов кл.", 511, 588, -1),
                    new Place("Рай, ч. ", 446, 536, -1),
                    new Place("Раковичка могила, ч.", 512, 312, -1),
                    new Place("Ричов кл.", 517, 605, -1),
                    new Place("Роден, ч.", 756, 341, -1),
                    new Place("Саво, изв.", 471, 463, -1),
                    new Place("Св.Илия, ч. ", 111, 458, -1),
                    new Place("Св.Спас, ч.", 253, 318, -1),
                    new Place("Светена вода, ч. ", 685, 284, -1),
                    new Place("Студен кл.", 485, 285, -1),
                    new Place("Студения кл. ", 646, 597, -1),
                    new Place("Тодоров кл.", 885, 859, -1),
                    new Place("Турчина, изв.", 442, 910, -1),
                    new Place("Хайдушко кл. ", 335, 512, -1),
                    new Place("Циганка, ч.", 593, 527, -1),
                    new Place("Църцорко, изв.", 177, 350, -1),
                    new Place("Шаварица, ч.", 979, 267, -1),
                    new Place("Ярема, ч.", 9, 557, -1)
            }),
            new Category("църкви,манастири", "church", 0x0, 1, new Place[]{
                    new Place("Св.Арахангел Михаил, пар. ", 338, 419, -1),
                    new Place("Св.Богородица, пар. ", 140, 345, -1),
                    new Place("Св.Георги, пар. ", 108, 893, -1),
                    new Place("Св.Дух, пар. ", 842, 1033, -1),
                    new Place("Св.Иван, пар. ", 411, 241, -1),
                    new Place("Св.Илия, пар. ", 65, 282, -1),
                    new Place("Св.Константин, пар. ", 451, 257, -1),
                    new Place("Св.Никола, пар. ", 340, 384, -1),
                    new Place("Св.Петка, пар. ", 800, 318, -1),
                    new Place("Св.Петър", 695, 1152, -1),
                    new Place("Св.Спас, пар. ", 290, 814, -1),
                    new Place("Св.Св.Петър и Павел, пар. ", 748, 493, -1),
            }),
    };


    /**
     * Eight Link entries, each built from two place-name strings, an int and -1. The int ranges
     * from 20 to 300 here, and the entries are listed in alphabetical order of the first name. The
     * endpoints are plain strings, not references to Place objects. Nothing ties a Link to a Place
     * except matching text, so renaming a Place in groups leaves its links unchanged. "Лозен" is
     * an endpoint of three links, once as the second name and twice as the first.
     */
    Link[] links = {new Link("Герман", "Лозен",165, -1),
            new Link("Долни Пасарел", "Лозен",150, -1),
            new Link("Долни Пасарел", "Русамски ливади, м.",105, -1),
            new Link("Железница", "Черни вр.",210, -1),
            new Link("Кокалянско ханче", "Урвич, м.",120, -1),
            new Link("Лозен", "Нови Хан",210, -1),
            new Link("Св.Николай, ман.", "Урвич, м.",20, -1),
            new Link("Черни вр.", "Ярема, м.",300, -1),
    };

    /**
     * Declared with an empty initializer, so routes has length zero rather than being null, and a
     * loop over it does nothing. A RouteGroup added here would be built again for each new
     * Catalog, like the entries in the other two arrays.
     */
    RouteGroup[] routes = {

    };

    static {
        // Runs once, when the JVM initializes this class, before any constructor or static method
        // here can run. It passes the same "do" string that staticClinitSuperClone passes.
        MultiME.classLoaded("do");
    }

    /**
     * The field initializers for groups, links and routes run before this body. Each new Catalog
     * therefore builds its own new Category, Place and Link objects and is fully filled by the
     * time it is published.
     */
    public Catalog() {
        // Publishing is the last step, so a later construction replaces the earlier instance. The
        // earlier object keeps its own arrays but can no longer be reached through instance.
        instance = this;
    }

    /**
     * Repeats the static initializer's MultiME call on demand. Calling it does not re-run the
     * static block, which the JVM runs only once per class load. It neither touches instance nor
     * builds a Catalog.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("do");
    }

    /**
     * Only resets the static reference. Catalog objects already held elsewhere keep their data,
     * and instance stays null until the constructor runs again.
     */
    public static void staticSuperCleaningRoutine() {
        instance = null;
    }
}
