-- Delivery content database (AppContextHolder.DELIVERY_DB_PATH): subjects, categories (type = the step that shows them,
-- see DeliveryOthersActivity.fragmentFor), their units and contents. DeliveryDatabase runs this script into the device copy.
CREATE TABLE deliv_subject (subject_code INTEGER PRIMARY KEY, subject_name TEXT, enable INTEGER);
CREATE TABLE deliv_category (type INTEGER, subject_code INTEGER, category_code INTEGER PRIMARY KEY, category_index INTEGER, category_name TEXT, ver INTEGER, enable INTEGER, fix_date INTEGER, default_time TEXT, current INTEGER, icon TEXT);
CREATE TABLE deliv_unit (unit_code INTEGER PRIMARY KEY, category_code INTEGER, `index` INTEGER, unit_name TEXT, enable INTEGER, is_emotion INTEGER, icon TEXT);
CREATE TABLE deliv_content (ID INTEGER PRIMARY KEY, category_code INTEGER, content_index INTEGER, unit_code INTEGER, enable INTEGER, date TEXT, main_content TEXT, TTS_main_content TEXT, meaning TEXT, word TEXT, explanation TEXT, shortform TEXT, similar TEXT, example1 TEXT, example1_meaning TEXT, TTS_example1 TEXT, example1_word TEXT, example1_image TEXT, example2 TEXT, example2_meaning TEXT, TTS_example2 TEXT, example4 TEXT, example5 TEXT, example6 TEXT, image_1 TEXT);
INSERT INTO deliv_subject VALUES (1, 'Words', 1), (2, 'Heart', 1);
INSERT INTO deliv_category VALUES
 (1, 1, 1, 1, 'Daily talk', 1, 1, 0, '08:00', NULL, 'ic_main_delivery'),
 (2, 1, 2, 2, 'Four-word sayings', 1, 1, 0, '09:00', NULL, 'ic_main_delivery'),
 (3, 1, 3, 3, 'Idioms', 1, 1, 0, '10:00', NULL, 'ic_main_delivery'),
 (4, 1, 4, 4, 'Fun words', 1, 1, 0, '11:00', NULL, 'ic_main_delivery'),
 (5, 1, 5, 5, 'Sounds', 1, 1, 0, '12:00', NULL, 'ic_main_delivery'),
 (6, 1, 6, 6, 'Sentence patterns', 1, 1, 0, '13:00', NULL, 'ic_main_delivery'),
 (7, 2, 7, 7, 'Flowers', 1, 1, 0, '14:00', NULL, 'ic_setting_delivery'),
 (9, 2, 9, 8, 'Feelings', 1, 1, 0, '15:00', NULL, 'ic_setting_delivery'),
 (10, 2, 10, 9, 'Prayer', 1, 1, 0, '07:30', NULL, 'ic_setting_delivery'),
 (11, 2, 11, 10, 'Famous words', 1, 1, 0, '16:00', NULL, 'ic_setting_delivery');
INSERT INTO deliv_unit VALUES (11, 1, 1, 'At the cafe', 1, 0, NULL), (12, 1, 2, 'On the road', 1, 0, NULL),
 (91, 9, 1, 'Joy', 1, 1, 'ic_main_delivery'), (92, 9, 2, 'Worry', 1, 1, 'ic_setting_delivery');
INSERT INTO deliv_content (ID, category_code, content_index, unit_code, enable, main_content, meaning, example1, example1_meaning) VALUES
 (101, 1, 1, 11, 1, 'Could I get a coffee?', 'Asking for a drink', 'Sure, for here or to go?', 'The barista asks where you drink it'),
 (102, 1, 2, 11, 1, 'Is this seat taken?', 'Asking to sit down', 'No, go ahead', 'The seat is free'),
 (103, 1, 3, 12, 1, 'Where is the station?', 'Asking the way', 'Turn left at the bank', 'Directions');
INSERT INTO deliv_content (ID, category_code, content_index, enable, main_content, TTS_main_content, meaning, word, explanation, shortform, similar, example1, image_1) VALUES
 (201, 2, 1, 1, 'Slow and steady', 'slow and steady wins the race', 'Patience wins', 'steady', 'Keep a calm pace and you get there.', 'S&S', 'Step by step', 'Slow and steady, she finished the book.', NULL),
 (202, 2, 2, 1, 'Practice makes perfect', NULL, 'Doing it often makes you good', 'practice', NULL, NULL, NULL, NULL, NULL),
 (301, 3, 1, 1, 'Break the ice', NULL, 'Start a conversation', NULL, 'Used when people meet for the first time.', 'ice-breaker', NULL, NULL, 'ice.png'),
 (302, 3, 2, 1, 'Piece of cake', NULL, 'Very easy', NULL, NULL, NULL, NULL, NULL, NULL),
 (401, 4, 1, 1, 'A <b>sunflower</b> follows the sun', NULL, 'The plant turns to the light', 'sunflower', 'Young sunflowers turn during the day.', NULL, NULL, NULL, NULL),
 (402, 4, 2, 1, 'A <b>rainbow</b> has seven colours', NULL, 'Light split by rain', 'rainbow', NULL, NULL, NULL, NULL, NULL),
 (501, 5, 1, 1, 'Thought', 'thought', 'An idea in the mind', NULL, 'The gh is silent.', 'th-ought', NULL, NULL, NULL),
 (502, 5, 2, 1, 'Knight', 'knight', 'A soldier on a horse', NULL, NULL, NULL, NULL, NULL, NULL),
 (701, 7, 1, 1, 'Rose
Love and care', NULL, 'A flower of love', NULL, 'Given on special days.', NULL, NULL, NULL, 'rose.png'),
 (702, 7, 2, 1, 'Daisy
Innocence', NULL, 'A simple white flower', NULL, NULL, NULL, NULL, NULL, 'daisy.png'),
 (1001, 10, 1, 1, 'Give us this day our daily bread', NULL, NULL, 'bread', 'A prayer for what we need today.', NULL, 'Provide for us', 'Said before meals', 'dawn.png'),
 (1002, 10, 2, 1, 'Lead me in the right path', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL);
INSERT INTO deliv_content (ID, category_code, content_index, enable, main_content, TTS_main_content, meaning, word, example1, example1_meaning, TTS_example1, example2, example2_meaning, TTS_example2) VALUES
 (601, 6, 1, 1, 'I am looking forward to <b>...</b>', 'I am looking forward to', 'You wait happily for something', 'look forward to', 'I am looking forward to the weekend.', 'Waiting for Saturday', 'I am looking forward to the weekend', 'I am looking forward to seeing you.', 'Waiting to meet', 'I am looking forward to seeing you'),
 (602, 6, 2, 1, 'It is time to <b>...</b>', 'It is time to', 'Now is the moment', NULL, 'It is time to go.', 'We must leave', 'It is time to go', NULL, NULL, NULL);
INSERT INTO deliv_content (ID, category_code, content_index, unit_code, enable, main_content, meaning, similar, word, example1, example1_meaning, example1_word, example1_image, example2, example4, example5, example6, image_1) VALUES
 (901, 9, 1, 91, 1, 'This is the day to rejoice', NULL, 'Be glad', 'joy', 'Rejoice always', 'Joy in every day', NULL, NULL, 'Give thanks', NULL, NULL, NULL, 'joy.png'),
 (902, 9, 2, 92, 1, 'Do not worry about tomorrow', NULL, 'Be at peace', 'peace', 'Each day has enough trouble', 'One day at a time', NULL, NULL, NULL, NULL, NULL, NULL, 'peace.png'),
 (1101, 11, 1, 91, 1, 'Happiness depends on ourselves', 'Joy comes from within', NULL, NULL, 'Happiness depends on ourselves.', 'Joy is a choice', 'A philosopher', 'sage.png', NULL, 'Choose what you think about', 'Look for small good things', 'Share them', 'smile.png'),
 (1102, 11, 2, 92, 1, 'Worry never robs tomorrow of its sorrow', 'Worry does not help', NULL, NULL, 'It only saps today of its joy.', 'Live today', 'A writer', 'writer.png', NULL, 'Name the worry', 'Do one small thing', NULL, 'calm.png');
