int sum(int *row, int n) {
    int i, s;
    s = 0;
    for (i = 0; i < n; i++) s = s + row[i];
    return s;
}
int main() {
    int n = 4;
    int i, j;
    int a[3][n];
    for (i = 0; i < 3; i++)
        for (j = 0; j < n; j++)
            a[i][j] = i * 10 + j;
    printf("%d %d\n", a[2][3], sum(a[1], n));
    while ((i -= 1) > 0) printf("%d ", i);
    printf("\n");
    return 0;
}
