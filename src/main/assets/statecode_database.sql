-- Builds statecode_database.db, the asset that database/StateCodeDatabase copies:
--   python3 -c "import sqlite3;c=sqlite3.connect('statecode_database.db');c.executescript(open('statecode_database.sql').read())"
-- Public numbering facts: country calling codes, Indian STD codes (without the trunk 0), mobile
-- series (first four digits) with their circle and operator, and US area codes (circle 'US').
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE isdcode (_id INTEGER PRIMARY KEY AUTOINCREMENT, isdcode TEXT, country TEXT, capital TEXT);
INSERT INTO isdcode (isdcode, country, capital) VALUES
 ('1','United States','Washington, D.C.'),('7','Russia','Moscow'),('20','Egypt','Cairo'),
 ('27','South Africa','Pretoria'),('30','Greece','Athens'),('31','Netherlands','Amsterdam'),
 ('32','Belgium','Brussels'),('33','France','Paris'),('34','Spain','Madrid'),('36','Hungary','Budapest'),
 ('39','Italy','Rome'),('40','Romania','Bucharest'),('41','Switzerland','Bern'),('43','Austria','Vienna'),
 ('44','United Kingdom','London'),('45','Denmark','Copenhagen'),('46','Sweden','Stockholm'),
 ('47','Norway','Oslo'),('48','Poland','Warsaw'),('49','Germany','Berlin'),('51','Peru','Lima'),
 ('52','Mexico','Mexico City'),('54','Argentina','Buenos Aires'),('55','Brazil','Brasilia'),
 ('56','Chile','Santiago'),('57','Colombia','Bogota'),('60','Malaysia','Kuala Lumpur'),
 ('61','Australia','Canberra'),('62','Indonesia','Jakarta'),('63','Philippines','Manila'),
 ('64','New Zealand','Wellington'),('65','Singapore','Singapore'),('66','Thailand','Bangkok'),
 ('81','Japan','Tokyo'),('82','South Korea','Seoul'),('84','Vietnam','Hanoi'),('86','China','Beijing'),
 ('90','Turkey','Ankara'),('91','India','New Delhi'),('92','Pakistan','Islamabad'),
 ('93','Afghanistan','Kabul'),('94','Sri Lanka','Colombo'),('95','Myanmar','Naypyidaw'),('98','Iran','Tehran'),
 ('212','Morocco','Rabat'),('234','Nigeria','Abuja'),('254','Kenya','Nairobi'),('351','Portugal','Lisbon'),
 ('353','Ireland','Dublin'),('358','Finland','Helsinki'),('880','Bangladesh','Dhaka'),('960','Maldives','Male'),
 ('961','Lebanon','Beirut'),('962','Jordan','Amman'),('965','Kuwait','Kuwait City'),
 ('966','Saudi Arabia','Riyadh'),('968','Oman','Muscat'),('971','United Arab Emirates','Abu Dhabi'),
 ('972','Israel','Jerusalem'),('973','Bahrain','Manama'),('974','Qatar','Doha'),('975','Bhutan','Thimphu'),
 ('977','Nepal','Kathmandu');

CREATE TABLE stdcode (_id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT, city TEXT, district TEXT, state TEXT);
INSERT INTO stdcode (code, city, district, state) VALUES
 ('11','New Delhi','New Delhi','Delhi'),('20','Pune','Pune','Maharashtra'),('22','Mumbai','Mumbai','Maharashtra'),
 ('33','Kolkata','Kolkata','West Bengal'),('40','Hyderabad','Hyderabad','Telangana'),
 ('44','Chennai','Chennai','Tamil Nadu'),('79','Ahmedabad','Ahmedabad','Gujarat'),
 ('80','Bengaluru','Bengaluru Urban','Karnataka'),('120','Ghaziabad','Ghaziabad','Uttar Pradesh'),
 ('124','Gurugram','Gurugram','Haryana'),('129','Faridabad','Faridabad','Haryana'),
 ('135','Dehradun','Dehradun','Uttarakhand'),('141','Jaipur','Jaipur','Rajasthan'),
 ('161','Ludhiana','Ludhiana','Punjab'),('172','Chandigarh','Chandigarh','Chandigarh'),
 ('181','Jalandhar','Jalandhar','Punjab'),('183','Amritsar','Amritsar','Punjab'),
 ('191','Jammu','Jammu','Jammu and Kashmir'),('194','Srinagar','Srinagar','Jammu and Kashmir'),
('233','Sangli','Sangli','Maharashtra'),
 ('240','Aurangabad','Aurangabad','Maharashtra'),('253','Nashik','Nashik','Maharashtra'),
 ('261','Surat','Surat','Gujarat'),('265','Vadodara','Vadodara','Gujarat'),('281','Rajkot','Rajkot','Gujarat'),
 ('291','Jodhpur','Jodhpur','Rajasthan'),('294','Udaipur','Udaipur','Rajasthan'),
 ('361','Guwahati','Kamrup Metropolitan','Assam'),('413','Puducherry','Puducherry','Puducherry'),
 ('416','Vellore','Vellore','Tamil Nadu'),('422','Coimbatore','Coimbatore','Tamil Nadu'),
 ('431','Tiruchirappalli','Tiruchirappalli','Tamil Nadu'),('452','Madurai','Madurai','Tamil Nadu'),
 ('471','Thiruvananthapuram','Thiruvananthapuram','Kerala'),('484','Kochi','Ernakulam','Kerala'),
 ('495','Kozhikode','Kozhikode','Kerala'),('512','Kanpur','Kanpur Nagar','Uttar Pradesh'),
 ('522','Lucknow','Lucknow','Uttar Pradesh'),('532','Prayagraj','Prayagraj','Uttar Pradesh'),
 ('542','Varanasi','Varanasi','Uttar Pradesh'),('562','Agra','Agra','Uttar Pradesh'),
 ('612','Patna','Patna','Bihar'),('651','Ranchi','Ranchi','Jharkhand'),('674','Bhubaneswar','Khordha','Odisha'),
 ('712','Nagpur','Nagpur','Maharashtra'),('731','Indore','Indore','Madhya Pradesh'),
 ('755','Bhopal','Bhopal','Madhya Pradesh'),('771','Raipur','Raipur','Chhattisgarh'),
 ('821','Mysuru','Mysuru','Karnataka'),('824','Mangaluru','Dakshina Kannada','Karnataka'),
 ('832','Panaji','North Goa','Goa'),('863','Guntur','Guntur','Andhra Pradesh'),
 ('866','Vijayawada','Krishna','Andhra Pradesh'),('891','Visakhapatnam','Visakhapatnam','Andhra Pradesh');

CREATE TABLE msccodes (series TEXT, circle TEXT, telecomcircle TEXT, operators TEXT, gsmcdma TEXT);
INSERT INTO msccodes (series, circle, telecomcircle, operators, gsmcdma) VALUES
 ('9810','IN','Delhi','Airtel','GSM'),('9811','IN','Delhi','Vodafone','GSM'),
 ('9818','IN','Delhi','Airtel','GSM'),('9868','IN','Delhi','MTNL','GSM'),
 ('9820','IN','Mumbai','Vodafone','GSM'),('9869','IN','Mumbai','MTNL','GSM'),
 ('9830','IN','Kolkata','Vodafone','GSM'),('9831','IN','Kolkata','Airtel','GSM'),
 ('9840','IN','Chennai','Airtel','GSM'),('9841','IN','Chennai','Aircel','GSM'),
 ('9845','IN','Karnataka','Airtel','GSM'),('9448','IN','Karnataka','BSNL','GSM'),
 ('9440','IN','Andhra Pradesh','BSNL','GSM'),('9447','IN','Kerala','BSNL','GSM'),
 ('9815','IN','Punjab','Airtel','GSM'),('9825','IN','Gujarat','Vodafone','GSM'),
 ('9822','IN','Maharashtra','Idea','GSM'),('9829','IN','Rajasthan','Airtel','GSM'),
 ('9415','IN','Uttar Pradesh (East)','BSNL','GSM'),('9412','IN','Uttar Pradesh (West)','BSNL','GSM'),
 ('212','US','New York','New York City','GSM'),('213','US','California','Los Angeles','GSM'),
 ('312','US','Illinois','Chicago','GSM'),('415','US','California','San Francisco','GSM'),
 ('202','US','District of Columbia','Washington','GSM'),('305','US','Florida','Miami','GSM'),
 ('617','US','Massachusetts','Boston','GSM'),('206','US','Washington','Seattle','GSM');
